/*
 * Shows a detailed statistics popup for one player in one of two frames: an undecorated,
 * always-on-top overlay that hides when it loses focus, or a decorated window used while the popup
 * is pinned open. A single shared instance builds both frames, a toolbar, a row of section links,
 * a scroll pane and one root panel, which switchFrame moves between the frames. showForPlayer
 * stores the player in PopupState, rebuilds the header and statistics through updateContent, then
 * positions and shows the current frame. Pin and font-size choices live in PopupState and are
 * written back to Preferences. showForPlayer and setPopupVisible check that they run on the Swing
 * event dispatch thread.
 */
package com.ixmemex.evlador.hud.popup;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.DetailedStatisticsPanel;
import com.ixmemex.evlador.gui.GameFilter;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.hud.HudIconFactory;
import com.ixmemex.evlador.hud.HudScaling;
import com.ixmemex.evlador.hud.MouseDragHandler;
import com.ixmemex.evlador.hud.PlayerFrameKey;
import com.ixmemex.evlador.hud.PlayerHudSummary;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.lang3.SystemUtils;
import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NotNull;
import javax.annotation.Nullable;

public class HudPopupFrameController {

    /**
     * Holds the pin flag, the font size index and the player last shown; showForPlayer compares
     * against it to decide whether to reopen.
     */
    private final PopupState state = new PopupState();

    /**
     * Preferences key read by getSavedLocation and getPreferredSize, and passed to the
     * WindowStateSaver on the window frame.
     */
    private static final String WINDOW_NAME = "hudPopupWindow";

    /**
     * Drag clamps in pixels: on macOS the overlay's top never goes above y=22, and its top never
     * goes below the screen height minus 20, so part of the toolbar stays reachable.
     */
    public static final int MAC_TOP_MARGIN = 22;
    public static final int BOTTOM_MARGIN = 20;

    // singleton pattern
    private static final HudPopupFrameController INSTANCE = new HudPopupFrameController();

    /**
     * The instance is created when the class is first loaded, which reads Preferences and builds
     * both frames at that moment.
     */
    public static HudPopupFrameController getInstance() {
        return INSTANCE;
    }

    /**
     * The statistics component currently shown. refreshFonts walks its children, so it starts as
     * an empty panel rather than null and is replaced by setContent.
     */
    private JComponent content;
    private final JFrame windowFrame;
    private final JFrame overlayFrame;
    /**
     * Either windowFrame (pinned) or overlayFrame (unpinned); only this frame holds the root panel
     * and is shown or hidden.
     */
    private JFrame currentFrame;

    /**
     * Field initializers run before the constructor body, so the scroll pane and both labels
     * already exist when the toolbar and body are assembled.
     */
    private final JScrollPane scrollPane = createScrollPane();

    private final JLabel headerLabel = createHeaderLabel();

    private final JLabel subtitleLabel = createSubtitleLabel();

    private final JToggleButton fontSizeButton;
    private final JPanel sectionPanel;

    /**
     * Time of the last hide, used by showForPlayer to ignore a reopen within 300 ms.
     */
    private long lastHiddenMillis = 0;
    /**
     * The close button. It is visible only while unpinned, because the decorated window frame has
     * its own close control, handled by windowClosing.
     */
    private final JButton pinButton;

    private HudPopupFrameController() {
        // Preferences are read before anything is built, so the starting frame, the pin toggle and
        // the slider position match the saved choices.
        state.setStaysOpen(Preferences.getBoolean(UserDefaults.HUD_POPUP_STAYS_OPEN));
        state.setFontSizeIndex(Preferences.getInt(UserDefaults.HUD_POPUP_FONT_SIZE_INDEX));

        overlayFrame = createOverlayFrame();
        windowFrame = createWindowFrame();

        // Resizing the pinned window copies its size to the overlay, so unpinning shows the
        // overlay at the same size.
        windowFrame.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                overlayFrame.setSize(windowFrame.getSize());
            }
        });

        currentFrame = state.isStaysOpen() ? windowFrame : overlayFrame;

        content = new JPanel(); // Placeholder until setContent is called.

        // Populate the toolbar and its components
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(headerLabel);
        bar.addSeparator(new Dimension(5, 5));
        bar.add(subtitleLabel);
        bar.add(Box.createHorizontalGlue());
        // The pin toggle starts selected when the popup opens pinned, so its look matches the
        // frame in use.
        JToggleButton button = createPinToggle(new PinPopupAction(this));
        button.setSelected(state.isStaysOpen());
        this.fontSizeButton = createFontSizeButton();
        pinButton = createCloseButton();
        pinButton.setVisible(!state.isStaysOpen());
        bar.add(button);
        bar.add(fontSizeButton);
        bar.add(pinButton);
        bar.setBackground(HudColors.DARKER_GRAY);

        JPanel body = new JPanel(new BorderLayout());
        sectionPanel = new JPanel();
        sectionPanel.setBackground(HudColors.DARK_GRAY);
        sectionPanel.add(createSectionLink("summary", Messages2.getMessage("statisticcategory.summary")));
        sectionPanel.add(createSectionLink("preflop", Messages2.getMessage("statisticcategory.preflop")));
        sectionPanel.add(createSectionLink("steal", Messages2.getMessage("statisticcategory.steal")));
        sectionPanel.add(createSectionLink("postflop", Messages2.getMessage("statisticcategory.postflop")));
        // The SharkScope link is added only when that feature is enabled, matching
        // setShowSharkScope in buildStatsPanel. Each anchor is matched by findSection against the
        // pcpSectionHeading client property.
        if (Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            sectionPanel.add(createSectionLink("sharkscope", Messages2.getMessage("statisticcategory.sharkscope")));
        }
        sectionPanel.add(createSectionLink("leakdetectors", Messages2.getMessage("playersummary.leakdetectors")));
        body.add(sectionPanel, BorderLayout.NORTH);
        body.add(scrollPane, BorderLayout.CENTER);

        JPanel root = new JPanel(new BorderLayout());
        root.add(bar, BorderLayout.NORTH);
        root.add(body, BorderLayout.CENTER);

        // Only the starting frame receives the root panel; switchFrame later moves this same panel
        // to the other frame.
        currentFrame.setContentPane(root);

        // Drag deltas move the overlay only. For example, an overlay at (100, 1050) dragged by (0,
        // 30) on a 1080-high screen reaches y=1080 and is clamped to 1060.
        MouseDragHandler.DragCallback dragCallback = value -> {
            Point newPoint = overlayFrame.getLocation();
            newPoint = new Point(newPoint.x + value.x, newPoint.y + value.y);
            // on mac, keep the frame below the menu bar
            if (SystemUtils.IS_OS_MAC && newPoint.y < MAC_TOP_MARGIN) {
                newPoint.y = MAC_TOP_MARGIN;
            }
            Rectangle rectangle = overlayFrame.getGraphicsConfiguration().getBounds();
            // keep part of the frame above the bottom of the screen
            if (newPoint.y > rectangle.height - BOTTOM_MARGIN) {
                newPoint.y = rectangle.height - BOTTOM_MARGIN;
            }
            overlayFrame.setLocation(HudScaling.scalePoint(getCurrentFrame(), newPoint, false));
        };
        MouseDragHandler dragger = new MouseDragHandler(dragCallback);
        // The toolbar is the drag handle, since the undecorated overlay has no title bar.
        bar.addMouseListener(dragger);
        bar.addMouseMotionListener(dragger);
    }

    /**
     * Builds the subtitle from the frame key, e.g. the table type followed by "NLH 6-Max" for
     * no-limit hold'em at a six-seat table. It then replaces the scroll pane content with a
     * freshly built statistics panel.
     */
    private void updateContent(PlayerHudSummary hand, GameFilter filter, PlayerFrameKey player) {
        PokerNetwork network = hand.getPlayer().getPokerNetwork();
        setHeader(
                hand.getPlayer().getName(),
                player.getTableType() + " " + gameTypeAbbreviation(player.getGameType()) + " " + player.getTableSize().maxPlayers() + "-Max",
                HudIconFactory.getIconForNetwork(network, hand, filter));
        setContent(buildStatsPanel(hand));
    }

    /**
     * A game type without a case falls through to IllegalStateException, so any new GameType needs
     * a label here before a popup can be shown for it.
     */
    private String gameTypeAbbreviation(GameType gameType) {
        switch (gameType) {
            case LIMIT_TEXAS_HOLDEM:
                return "FLH";
            case POT_LIMIT_HOLDEM:
                return "PLH";
            case NO_LIMIT_TEXAS_HOLDEM:
                return "NLH";
            case CAP_NO_LIMIT_HOLDEM:
                return "CLH";
            case POT_LIMIT_OMAHA:
                return "PLO";
            case NO_LIMIT_OMAHA:
                return "NLO";
            case CAP_POT_LIMIT_OMAHA:
                return "CLO";
            case LIMIT_OMAHA:
                return "FLO";
            case POT_LIMIT_OMAHA_5:
                return "PLO5";
            case NO_LIMIT_OMAHA_5:
                return "NPLO5";
            case POT_LIMIT_OMAHA_6:
                return "PLO6";
            case POT_LIMIT_OMAHA_COURCHEVEL:
                return "PLOC";
            case HI_LO_LIMIT_OMAHA:
                return "LHILO";
            case HI_LO_POT_LIMIT_OMAHA_5:
                return "PHILO5";
            case HI_LO_POT_LIMIT_OMAHA_6:
                return "PHILO6";
            case HI_LO_POT_LIMIT_OMAHA_COURCHEVEL:
                return "PHILOC";
            case HI_LO_NO_LIMIT_OMAHA:
                return "NHILO";
        }
        throw new IllegalStateException("Unexpected value: " + gameType);
    }

    @NotNull
    private JPanel buildStatsPanel(PlayerHudSummary hand) {
        DetailedStatisticsPanel panel = new DetailedStatisticsPanel();
        panel.setIncludeSittingOut(Preferences.getBoolean(UserDefaults.HUD_SHOWS_PROBABILITIES));
        panel.setShowSharkScope(Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED));
        panel.setSharkScopeData(hand.getSharkScope());
        panel.setHand(hand.getHand());
        panel.enableColorizing();

        panel.setForegroundColor(HudColors.WHITE);
        panel.setSecondaryColor(HudColors.GRAY);
        panel.setBackgroundColor(HudColors.DARK_GRAY);

        panel.enableAbbreviation();

        panel.setRecentCards(hand.getRecentCards());
        JPanel body = panel.createPanel(hand.getStatistics(), false);
        body.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        return body;
    }

    @NotNull
    private JXHyperlink createSectionLink(String anchor, String text) {
        // The action command is set to the anchor below, so each link passes its own anchor to
        // scrollToSection.
        JXHyperlink l = new JXHyperlink(new AbstractAction(text) {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                scrollToSection(actionEvent.getActionCommand());
            }
        });
        l.setActionCommand(anchor);
        l.setForeground(HudColors.BLUE_ACCENT);
        l.setFont(Fonts.getHeaderFont());
        return l;
    }

    /**
     * Moves the vertical bar to the heading's y position; if no heading carries the anchor, the
     * view does not move.
     */
    private void scrollToSection(String anchor) {
        JComponent section = findSection(scrollPane.getViewport().getComponents(), anchor);
        if (section != null) {
            int yLoc = section.getLocation().y;
            scrollPane.getVerticalScrollBar().setValue(yLoc);
        }
    }

    /**
     * Depth-first search that checks each component before its children and returns the first
     * whose pcpSectionHeading equals the anchor, or null. Every visited component is cast to
     * JComponent, so the tree must contain only JComponents.
     */
    private JComponent findSection(Component [] components, String anchor) {
        for(Component c : components) {
            JComponent component = (JComponent) c;
            Object obj = component.getClientProperty("pcpSectionHeading");
            if (obj != null && anchor.equals(obj)) {
                return component;
            }
            obj = findSection(component.getComponents(), anchor);
            if (obj != null) {
                return (JComponent) obj;
            }
        }
        return null;
    }

    /**
     * The content gets the selected size and the section links get one step larger. For example,
     * index 3 gives 11 pt statistics and 13 pt links, while the top index 6 gives 18 pt for both.
     */
    private void refreshFonts() {
        float fontSize = state.getFontSize();
        synchronized (content.getTreeLock()) {
            for (Component component : content.getComponents()) {
                applyFont(component, fontSize);
            }
            float sectionSize = state.getNextFontSize();
            for (Component component : sectionPanel.getComponents()) {
                applyFont(component, sectionSize);
            }
        }
    }

    /**
     * Recursively sets the same size on the component and all its descendants; deriveFont keeps
     * each font's family and style and changes only the size.
     */
    private void applyFont(Component component, float fontSize) {
        component.setFont(component.getFont().deriveFont(fontSize));
        if (component instanceof JComponent) {
            synchronized (component.getTreeLock()) {
                for (Component child : ((JComponent)component).getComponents()) {
                    applyFont(child, fontSize);
                }
            }
        }
    }


    private JButton createCloseButton() {
        CloseAction action = new CloseAction(this);
        Icon icon = Images.loadIcon("close_white.png");
        // The styling sits in setIcon, so it is reapplied whenever the icon is set, including from
        // the action. Only the icon shows, with no border or filled background.
        JButton button = new JButton(action) {
            @Override
            public void setIcon(Icon defaultIcon) {
                super.setIcon(defaultIcon);
                setBorderPainted(false);
                setBorder(null);
                setFocusable(false);
                setMargin(new Insets(0, 0, 0, 0));
                setContentAreaFilled(false);

            }

            @Override
            protected void paintComponent(Graphics g) {
                // Because the content area is unfilled, Windows gets a gray fill while the button
                // is pressed, as click feedback.
                if (SystemUtils.IS_OS_WINDOWS) {
                    if (model.isPressed()) {
                        g.setColor(new Color(HudColors.BORDER_GRAY));
                        g.fillRect(0, 0, getWidth(), getHeight());
                    }
                }
                super.paintComponent(g);
            }
        };
        button.setIcon(icon);
        button.setRolloverEnabled(true);
        return button;
    }

    @NotNull
    private JToggleButton createFontSizeButton() {
        JPanel fontSizePanel = createFontSizePanel();
        // The font panel is created once and handed to FontSizeAction, which installs it as the
        // current frame's glass pane.
        return ToggleButtonFactory.createToggleButton(new FontSizeAction(fontSizePanel, this));
    }

    JFrame getCurrentFrame() {
        return currentFrame;
    }

    @NotNull
    private JScrollPane createScrollPane() {
        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
        scrollPane.setBorder(null);
        return scrollPane;
    }

    private JToggleButton createPinToggle(PinPopupAction action) {
        return ToggleButtonFactory.createToggleButton(action);
    }

    @NotNull
    private JLabel createHeaderLabel() {
        JLabel headerLabel = new JLabel();
        headerLabel.setForeground(HudColors.BRIGHT_WHITE);
        headerLabel.setFont(Fonts.getHeaderFont());
        return headerLabel;
    }

    @NotNull
    private JLabel createSubtitleLabel() {
        JLabel headerLabel = new JLabel();
        headerLabel.setForeground(HudColors.LIGHT_GRAY);
        headerLabel.setFont(Fonts.getSubtitleFont());
        return headerLabel;
    }

    private JFrame createWindowFrame() {
        // The pinned window is decorated and hides the popup instead of closing on the close
        // control, so the same frame can be shown again.
        JFrame windowFrame = new JFrame("HUD Popup");
        windowFrame.setBackground(HudColors.DARK_GRAY);
        registerEscapeKey(windowFrame);
        windowFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        windowFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setPopupVisible(false);
            }
        });
        // Size and location come from saved preferences when present; otherwise the frame is
        // 760x600 at the default location.
        windowFrame.setSize(getPreferredSize());
        windowFrame.setMinimumSize(getMinimumSize());
        Point savedLocation = getSavedLocation();
        if (savedLocation != null) {
            windowFrame.setLocation(savedLocation);
        }
        // Registered under the same WINDOW_NAME key that getSavedLocation and getPreferredSize
        // read.
        windowFrame.addComponentListener(new WindowStateSaver(windowFrame, WINDOW_NAME));
        WindowUtils.setWindowIcons(windowFrame);
        return windowFrame;
    }

    @NotNull
    private JFrame createOverlayFrame() {
        JFrame overlayFrame = new JFrame();
        overlayFrame.setUndecorated(true);
        overlayFrame.setBackground(HudColors.DARK_GRAY);
        overlayFrame.setAlwaysOnTop(true);

        registerEscapeKey(overlayFrame);
        if (SystemUtils.IS_OS_WINDOWS) {
            overlayFrame.setType(Window.Type.UTILITY);
        }

        // The overlay starts at the same saved or default size as the window frame.
        overlayFrame.setSize(getPreferredSize());
        overlayFrame.setMinimumSize(getMinimumSize());
        // Hide the overlay when it loses focus, unless the popup is pinned open
        overlayFrame.addWindowFocusListener(new WindowFocusListener() {
            @Override
            public void windowGainedFocus(WindowEvent windowEvent) {
            }

            @Override
            public void windowLostFocus(WindowEvent windowEvent) {
                // Clicking elsewhere, such as on a HUD, hides the overlay through this path, which
                // stamps lastHiddenMillis.
                if (!state.isStaysOpen()) {
                    setPopupVisible(false);
                }
            }
        });
        return overlayFrame;
    }

    @NotNull
    private Dimension getMinimumSize() {
        // Neither frame can be shrunk below 360x240.
        return new Dimension(360, 240);
    }

    @NotNull
    private JPanel createFontSizePanel() {
        // The label and slider sit in an opaque bordered box at the right edge, pushed 23 pixels
        // down. The outer panels are transparent, so when used as a glass pane the rest of the
        // popup stays visible beneath.
        JSlider slider = createFontSizeSlider();
        JLabel fontSizeLabel = new JLabel(Messages2.getMessage("hud.popup.fontsize"));
        Box panel = BoxBuilder.createHorizontal().
                add(fontSizeLabel).
                add(slider).
                setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(Color.BLACK),
                        BorderFactory.createEmptyBorder(2, 5, 2, 5))
                ).
                setOpaque(true).
                getBox();
        JPanel insetPanel = new JPanel(new BorderLayout());
        insetPanel.setBorder(BorderFactory.createEmptyBorder(23, 2, 2, 1));
        insetPanel.setOpaque(false);
        insetPanel.add(panel, BorderLayout.EAST);
        JPanel wrapperPanel = new JPanel(new BorderLayout());
        wrapperPanel.setOpaque(false);
        wrapperPanel.add(insetPanel, BorderLayout.NORTH);
        return wrapperPanel;
    }

    /**
     * Escape, and Cmd-W on macOS, go through setPopupVisible(false), so they also close the font
     * panel and record the hide time.
     */
    private void registerEscapeKey(JFrame frame) {
        final ActionListener closeWindowAction = actionEvent -> setPopupVisible(false);
        frame.getRootPane().registerKeyboardAction(closeWindowAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (SystemUtils.IS_OS_MAC_OSX) {
            // Cmd-W also closes the popup on macOS
            frame.getRootPane().registerKeyboardAction(closeWindowAction, KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.META_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    @Nullable
    private Point getSavedLocation() {
        // Null when no location was saved, in which case the window frame keeps its default
        // location.
        return Preferences.getInstance().getWindowLocation(WINDOW_NAME);
    }

    @NotNull
    private Dimension getPreferredSize() {
        Dimension savedSize = Preferences.getInstance().getWindowSize(WINDOW_NAME);
        if (savedSize != null) {
            return savedSize;
        } else {
            return new Dimension(760, 600);
        }
    }

    @NotNull
    private JSlider createFontSizeSlider() {
        // The slider runs from 0 to the last index of the size table (0 to 6 for seven sizes) and
        // starts at the saved index with zero extent. Ticks of 1 with snapping keep every value a
        // valid index.
        JSlider slider = new JSlider(new DefaultBoundedRangeModel(
                state.getFontSizeIndex(), 0, 0, state.getFontSizes().length - 1
        ));
        // Every change, including while dragging, reapplies the fonts and writes the index to
        // Preferences through setFontSizeIndex.
        slider.addChangeListener(changeEvent -> setFontSizeIndex(slider.getValue()));

        slider.setMajorTickSpacing(1);
        slider.setSnapToTicks(true);
        slider.setPaintTicks(true);
        return slider;
    }

    public void setPopupVisible(boolean visible) {
        Log.info("In HudPopupFrameController.setVisible");
        WindowUtils.checkEventDispatchThread();
        if (!visible) {
            // Hiding stamps the time for the 300 ms check in showForPlayer.
            lastHiddenMillis = System.currentTimeMillis();
        }
        // If the font panel is open, its button is clicked so FontSizeAction restores the saved
        // glass pane before the frame is hidden.
        if (!visible && fontSizeButton.isSelected()){
            Log.info("triggering click on fontSizeButton");
            fontSizeButton.doClick();
        }
        Log.info("Setting Swing JFrame visible");
        this.currentFrame.setVisible(visible);
    }

    public PlayerHudSummary getCurrentHand() {
        return state.getHand();
    }

    public PlayerFrameKey getCurrentPlayerContext() {
        return state.getPlayer();
    }

    /**
     * Ignored while the popup is showing, so an open popup is not moved. When pinned, the window
     * frame is only kept on screen where it is, and the position goes to the hidden overlay for
     * use after unpinning. Otherwise the overlay moves to (x, y) and is clamped to the screen
     * there.
     */
    public void setPopupLocation(int x, int y) {
        if (this.currentFrame.isVisible()) return;
        if (state.isStaysOpen()) {
            WindowUtils.keepWindowOnScreen(currentFrame);
            overlayFrame.setLocation(x, y);
            WindowUtils.keepWindowOnScreen(overlayFrame);
        } else {
            currentFrame.setLocation(x, y);
            WindowUtils.clampToScreenAt(currentFrame, new Point(x,y));
        }
    }

    public void setHeader(String headline, String subtitle, Icon icon) {
        headerLabel.setIcon(icon);
        headerLabel.setText(headline);
        subtitleLabel.setText(subtitle);
    }

    public void setContent(JComponent content) {
        // Save scroll positions before replacing the component, and restore them afterwards
        int vscroll = scrollPane.getVerticalScrollBar().getValue();
        int hscroll = scrollPane.getHorizontalScrollBar().getValue();
        this.content = content;
        // Clicking the content closes the font size panel
        content.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                hideFontSizePanel();
            }
        });

        // Fonts are applied before the view is swapped, so the new panel appears at the chosen
        // size at once.
        refreshFonts();

        scrollPane.setViewportView(content);

        // Restoring the old values keeps the reader at the same spot when the popup is refilled;
        // the scroll bar model clamps them to the new content's range.
        scrollPane.getVerticalScrollBar().setValue(vscroll);
        scrollPane.getHorizontalScrollBar().setValue(hscroll);
    }

    public void hideFontSizePanel() {
        // Closes through the button rather than the action, so the button's selected state and the
        // glass pane stay in step.
        if (fontSizeButton.isSelected()) {
            fontSizeButton.doClick();
        }
    }

    /**
     * Applies the size at once and persists the index, which the constructor reads on the next
     * start.
     */
    public void setFontSizeIndex(int i) {
        state.setFontSizeIndex(i);
        refreshFonts();
        Preferences.setInt(UserDefaults.HUD_POPUP_FONT_SIZE_INDEX, i);
    }

    public boolean isPopupVisible() {
        return currentFrame.isVisible();
    }

    public boolean isStaysOpen() {
        return state.isStaysOpen();
    }

    /**
     * Only an actual change moves the root panel between frames; setting the same value again just
     * updates the close button.
     */
    public void setStaysOpen(boolean pinned) {
        boolean wasPinned = state.isStaysOpen();
        state.setStaysOpen(pinned);
        if (!wasPinned && pinned) {
            switchFrame(overlayFrame, windowFrame);
        }
        if (wasPinned && !pinned) {
            switchFrame(windowFrame, overlayFrame);
        }
        pinButton.setVisible(!pinned);
    }

    /**
     * The old frame is hidden first, then its content pane is handed to the new frame, so
     * whichever frame is current holds the root panel.
     */
    private void switchFrame(JFrame oldFrame, JFrame newFrame) {
        Container cp = oldFrame.getContentPane();
        oldFrame.setVisible(false);
        newFrame.setContentPane(cp);
        newFrame.setVisible(true);
        currentFrame = newFrame;
        currentFrame.setVisible(true);
    }

    /**
     * The replayer's form: its table group filter is the same game-type and table-size pair as a
     * GameFilter. The related player is not shown in this popup.
     */
    public void showForPlayer(MouseEvent e, PlayerHudSummary hand, PlayerHudSummary relatedPlayer, TableGroupFilter filter, PlayerFrameKey context) {
        showForPlayer(e, hand, new GameFilter(filter.getGameTypeFilter(), filter.getTableSizeGroup()), context);
    }

    public void showForPlayer(MouseEvent e, PlayerHudSummary hand, GameFilter filter, PlayerFrameKey context) {
        Log.info("In HudPopupFrameController.showForPlayer");

        Log.info("Checking that we are on EDT");
        WindowUtils.checkEventDispatchThread();

        // Don't show again if the popup was just hidden for the same player and context.
        long millisSinceLastHidden = System.currentTimeMillis() - lastHiddenMillis;
        Log.info("millisSinceLastHidden = " + millisSinceLastHidden);

        PlayerHudSummary existingHand = state.getHand();
        PlayerFrameKey existingContext = state.getPlayer();

        // Ie. is this still the same player?
        boolean areHandsEqual = (existingHand != null) && existingHand.getPlayer().equals(hand.getPlayer());
        // Ie. Still the same number of seats, buyins etc
        boolean areContextsEqual = context.equals(existingContext);
        // A click that hides the overlay by taking its focus therefore does not immediately reopen
        // it for the same player and table context. A different player or context, or a later
        // click, still shows it.
        boolean dontShow = areHandsEqual && areContextsEqual && millisSinceLastHidden < 300;
        if (dontShow) {
            Log.info("'Dont show' logic triggered");
            return;
        }
        Log.info("Updating HUD popup frame model");
        // State is stored before updateContent, so getCurrentHand and getCurrentPlayerContext
        // match what is drawn.
        state.setHand(hand);
        state.setPlayer(context);

        Log.info("Updating HUD popup frame contents");
        updateContent(hand, filter, context);
        if (e != null) {
            Log.info("Updating HUD popup frame location");
            Point point = e.getPoint();
            SwingUtilities.convertPointToScreen(point, e.getComponent());
            // The popup is placed 10 pixels right of the click in screen coordinates; with no
            // mouse event, the frame keeps its current location.
            int xOffset = 10;
            setPopupLocation(point.x+xOffset, point.y);
        }
        Log.info("Setting HUD popup frame visible");
        setPopupVisible(true);
        Log.info("Finished showing HUD popup frame");

    }

}
