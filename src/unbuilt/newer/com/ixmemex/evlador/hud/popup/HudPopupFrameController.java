/*
 * Shows one shared popup window with a player's detailed HUD statistics, built on the event
 * dispatch thread whenever a HUD cell is clicked. showForPlayer is the entry point: it suppresses
 * an immediate reopen for the same player, may hand off to HudPopupWindow, and otherwise records
 * the player and frame key in the shared model before refreshPlayer rebuilds the header, the
 * statistics panel and the footer. The single content pane moves between a decorated frame ("stays
 * open" mode) and an undecorated always-on-top frame that hides when it loses focus, so
 * activeFrame always names the frame holding it. Font size lives in the same model and in
 * Preferences and is applied recursively to the content and the category bar. A SwingWorker loads
 * the biggest pots for the footer in the background, and a cache key skips reloading when the
 * query inputs have not changed.
 */
package com.ixmemex.evlador.hud.popup;

import com.ixmemex.evlador.customformulas.CustomFormulaService;
import com.ixmemex.evlador.gui.DetailedStatisticsPanelBuilder;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.hud.DragHandler;
import com.ixmemex.evlador.hud.DisplayScaling;
import com.ixmemex.evlador.hud.HudColors;
import com.ixmemex.evlador.hud.HudPlayerIcons;
import com.ixmemex.evlador.hud.PlayerFrameKey;
import com.ixmemex.evlador.hud.PlayerHudSummary;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.model.BiggestPot;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.statistics.StatisticsQueries;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.web.HudPopupWindow;
import com.ixmemex.evlador.gui.style.UiFonts;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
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
import javax.swing.SwingWorker;

import org.apache.commons.lang3.SystemUtils;
import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NotNull;
import javax.annotation.Nullable;

/**
 * The HUD "detailed stats" popup window. Renders either as a regular decorated window ("stays open" mode) or as a
 * transient undecorated window that auto-hides on focus loss, and offers font size controls.
 */
public class HudPopupFrameController {

    private final boolean premiumEnabled = ThemeManager.getInstance().isNightViewMode();
    private final PopupTheme theme = PopupTheme.current();

    /**
     * Only the dark theme's category toggle buttons join this group, so at most one category is
     * shown as selected; the light-theme hyperlinks never join it.
     */
    private final ButtonGroup statButtonGroup = new ButtonGroup();
    /**
     * Holds the font size index and the stays-open flag, and also the player (text style) and
     * frame key (cell style) currently shown, which showForPlayer uses for its quick-reopen check.
     */
    private final FontSizeState model = new FontSizeState();
    private final static String WINDOW_KEY = "hudPopupWindow";
    /**
     * Lowest y a toolbar drag may give the undecorated frame on macOS.
     */
    public static final int MAC_MIN_Y = 22;

    /**
     * A dragged frame's top edge stays at least this many pixels above the bottom of the screen
     * bounds.
     */
    public static final int BOTTOM_MARGIN = 20;

    /**
     * Created eagerly when the class initializes, so both frames and all toolbar controls are
     * built on the first getInstance call.
     */
    private static final HudPopupFrameController INSTANCE = new HudPopupFrameController();

    private JComponent currentContent;
    private final JFrame normalFrame;
    private final JFrame undecoratedFrame;
    /**
     * Whichever of the two frames currently owns the shared content pane; setVisible, isVisible
     * and getFrame all act on it.
     */
    private JFrame activeFrame;
    private final JScrollPane scrollPane;
    private final JLabel titleLabel;
    private final JLabel subtitleLabel;
    private final JToggleButton fontSizeToggle;
    private final JButton smallerFontButton;
    private final JButton largerFontButton;
    private final JLabel footerLabel;

    /**
     * The pots load that is in flight, or null; done() compares against it to drop results from a
     * superseded or cancelled load.
     */
    private SwingWorker<List<BiggestPot>, Void> biggestPotsWorker;
    /**
     * Cache key of the last successful pots load; it is set only after a load succeeds, so a
     * failed load is retried on the next refresh.
     */
    private String lastPotsKey;
    private List<BiggestPot> biggestPots = List.of();
    private final JPanel categoryPanel;
    /**
     * Wall-clock time of the last hide, read by showForPlayer's 300 ms reopen check.
     */
    private long lastHiddenMillis = 0;

    public static HudPopupFrameController getInstance() {
        return INSTANCE;
    }

    private HudPopupFrameController() {
        scrollPane = createScrollPane();
        titleLabel = createTitleLabel();
        subtitleLabel = createSubtitleLabel();
        footerLabel = createFooterLabel();

        // The preferences are read before any frame is created because the stays-open flag decides
        // which frame becomes active at the end of the frame setup.
        model.setEnabled(Preferences.getBoolean(UserDefaults.HUD_POPUP_STAYS_OPEN));
        model.setSizeIndex(Preferences.getInt(UserDefaults.HUD_POPUP_FONT_SIZE_INDEX));

        undecoratedFrame = createOverlayFrame();
        normalFrame = createPopupFrame();
        // The overlay frame copies every resize of the decorated frame, so switching modes keeps
        // the same window size.
        normalFrame.addComponentListener(new ComponentAdapter() {
            @Override public void componentResized(ComponentEvent e) {
                undecoratedFrame.setSize(normalFrame.getSize());
            }
        });
        activeFrame = model.isEnabled() ? normalFrame : undecoratedFrame;

        currentContent = new JPanel();
        final JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(titleLabel);
        toolBar.addSeparator(new Dimension(5, 5));
        toolBar.add(subtitleLabel);
        toolBar.add(Box.createHorizontalGlue());

        final JToggleButton fixedHeightButton = createStayOpenButton(new KeepOpenAction(this));
        fixedHeightButton.setSelected(model.isEnabled());
        // The dark theme uses two direct A−/A+ buttons and no font toggle; the light theme uses
        // one toggle that opens a slider panel. Exactly one of the two sets is non-null, and
        // updateFontButtons and closeFontSizeMenu check for null accordingly.
        if (theme.dark) {
            fontSizeToggle = null;
            smallerFontButton = new PopupTheme.ThemedButton("A−", Translations.get("hud.popup.smallertext"), 12.0F);
            smallerFontButton.addActionListener(e -> setFontSizeIndex(model.smallerIndex()));
            largerFontButton = new PopupTheme.ThemedButton("A+", Translations.get("hud.popup.largertext"), 14.0F);
            largerFontButton.addActionListener(e -> setFontSizeIndex(model.largerIndex()));
            updateFontButtons();
        } else {
            fontSizeToggle = createFontSizeButton();
            smallerFontButton = null;
            largerFontButton = null;
        }
        closeButton = createCloseButton();

        // The close button is shown only in transient mode, since the decorated frame has its own
        // title bar close control.
        closeButton.setVisible(!model.isEnabled());

        if (theme.dark) {
            toolBar.add(smallerFontButton);
            toolBar.addSeparator(new Dimension(4, 4));
            toolBar.add(largerFontButton);
            toolBar.addSeparator(new Dimension(6, 6));
        }
        toolBar.add(fixedHeightButton);
        if (fontSizeToggle != null) {
            toolBar.add(fontSizeToggle);
        }
        toolBar.add(closeButton);
        toolBar.setBackground(theme.border);

        final JPanel center = new JPanel(new BorderLayout());
        categoryPanel = new JPanel();
        categoryPanel.setBackground(theme.background);
        if (theme.dark) {
            toolBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, PopupTheme.SUBDUED_TEXT),
                BorderFactory.createEmptyBorder(8, 12, 8, 8)));
            categoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
            categoryPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, PopupTheme.SUBDUED_TEXT),
                BorderFactory.createEmptyBorder(8, 8, 8, 8)));
        }
        categoryPanel.add(createCategoryButton("summary", Translations.get("statisticcategory.summary")));
        categoryPanel.add(createCategoryButton("preflop", Translations.get("statisticcategory.preflop")));
        categoryPanel.add(createCategoryButton("steal",  Translations.get("statisticcategory.steal")));
        categoryPanel.add(createCategoryButton("postflop", Translations.get("statisticcategory.postflop")));
        // The SharkScope tab depends on the preference as it stands when the singleton is built;
        // later preference changes do not add or remove it.
        if (Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            categoryPanel.add(createCategoryButton("sharkscope", Translations.get("statisticcategory.sharkscope")));
        }
        categoryPanel.add(createCategoryButton("leakdetectors", Translations.get("playersummary.leakdetectors")));
        categoryPanel.add(createCategoryButton("villainherohud", Translations.get("playersummary.villain.hud")));
        center.add(categoryPanel, BorderLayout.NORTH);
        center.add(scrollPane, BorderLayout.CENTER);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(center, BorderLayout.CENTER);
        if (theme.dark) {
            panel.add(footerLabel, BorderLayout.SOUTH);
        }
        // Only the active frame gets the panel here; swapFrame later moves this same content pane
        // to the other frame.
        activeFrame.setContentPane(panel);

        // Dragging the toolbar moves only the undecorated frame. For example, on macOS a frame at
        // (100, 40) dragged by (5, −30) would land at (105, 10) and is clamped to (105, 22); a y
        // below the screen bounds' height minus BOTTOM_MARGIN is clamped the same way. The result
        // then passes through DisplayScaling.unscalePoint against the active frame.
        DragHandler.MoveCallback moveCallback = delta -> {
            Point p = undecoratedFrame.getLocation();
            Point adjust = new Point(p.x + delta.x, p.y + delta.y);
            if (SystemUtils.IS_OS_MAC && adjust.y < MAC_MIN_Y) {
                adjust.y = MAC_MIN_Y;
            }
            Rectangle bounds = undecoratedFrame.getGraphicsConfiguration().getBounds();
            if (adjust.y > bounds.height - BOTTOM_MARGIN) {
                adjust.y = bounds.height - BOTTOM_MARGIN;
            }
            undecoratedFrame.setLocation(DisplayScaling.unscalePoint(getFrame(), adjust, false));
        };

        DragHandler moveHandler = new DragHandler(moveCallback);

        toolBar.addMouseListener(moveHandler);
        toolBar.addMouseMotionListener(moveHandler);
    }

    /**
     * filterPlayer's hero seat and hand define the query. Nothing loads when there is no hero, the
     * seat is not positive, or there is no hand, and then the footer keeps its current text.
     */
    private void updateBiggestPots(PlayerHudSummary filterPlayer, PlayerFrameKey filterCells) {
        SeatedPlayer player = filterPlayer.getHeroPlayer();
        Hand hand = filterPlayer.getHand();
        if (player == null || player.getSeat() <= 0 || hand == null) {
            return;
        }
        PlayerStatisticsReport statistics = filterPlayer.getStatistics();
        // For seat 3 the key reads "3|" followed by the frame key, the title detail and the data
        // stamp, joined by "|". A change in any of these, including a newer data stamp, forces a
        // reload.
        String key = player.getSeat() + "|" + filterCells + "|" + statistics.getTitleDetail() + "|" + statistics.getDataStamp();
        // Reuse the previously loaded pots when the query inputs are unchanged
        if (key.equals(lastPotsKey)) {
            footerLabel.setText(theme.buildTooltip(statistics, biggestPots));
            return;
        }

        // The caller cancels any earlier worker before this one replaces it. Even so, done()
        // checks identity, so only the latest worker can write biggestPots, lastPotsKey or the
        // footer.
        biggestPotsWorker = new SwingWorker<>() {
            private List<BiggestPot> loadPots() {
                return StatisticsQueries.findPlayerStatistics(player.getSeat(), filterCells.getTableType(),
                    filterCells.getGameType(), filterCells.getTableSize(), hand.isFastFold(), hand.isPlayMoney());
            }

            @Override protected List<BiggestPot> doInBackground() {
                return loadPots();
            }

            // done() runs on the event dispatch thread, so touching the footer label and the cache
            // fields here needs no extra locking.
            @Override protected void done() {
                if (isCancelled() || biggestPotsWorker != this) {
                    return;
                }
                biggestPotsWorker = null;
                try {
                    biggestPots = get();
                    lastPotsKey = key;
                    footerLabel.setText(theme.buildTooltip(statistics, biggestPots));
                } catch (InterruptedException | ExecutionException exception) {
                    // When the load fails, the error is logged, the cache key stays unchanged and
                    // the footer keeps its earlier text.
                    Log.error("Cannot read the biggest pots with " + player + ": " + exception.getMessage());
                }
            }
        };
        biggestPotsWorker.execute();
    }

    /**
     * Gives the short code shown in the popup title, for example NO_LIMIT_TEXAS_HOLDEM gives
     * "NLH". Any game type not listed throws IllegalStateException, which escapes through
     * refreshPlayer and showForPlayer.
     */
    private String gameTypeCode(GameType gameType) {
        return switch (gameType) {
            case LIMIT_TEXAS_HOLDEM -> "FLH";
            case POT_LIMIT_HOLDEM -> "PLH";
            case NO_LIMIT_TEXAS_HOLDEM -> "NLH";
            case CAP_NO_LIMIT_HOLDEM -> "CLH";
            case POT_LIMIT_OMAHA -> "PLO";
            case NO_LIMIT_OMAHA -> "NLO";
            case CAP_POT_LIMIT_OMAHA -> "CLO";
            case LIMIT_OMAHA -> "FLO";
            case POT_LIMIT_OMAHA_5 -> "PLO5";
            case NO_LIMIT_OMAHA_5 -> "NPLO5";
            case POT_LIMIT_OMAHA_6 -> "PLO6";
            case POT_LIMIT_OMAHA_COURCHEVEL -> "PLOC";
            case HI_LO_LIMIT_OMAHA -> "LHILO";
            case HI_LO_POT_LIMIT_OMAHA_5 -> "PHILO5";
            case HI_LO_POT_LIMIT_OMAHA_6 -> "PHILO6";
            case HI_LO_POT_LIMIT_OMAHA_COURCHEVEL -> "PHILOC";
            case HI_LO_NO_LIMIT_OMAHA -> "NHILO";
            default -> throw new IllegalStateException("Unexpected value: " + gameType);
        };
    }

    @NotNull
    private JPanel createStatsPanel(PlayerHudSummary filterPlayer, PlayerHudSummary relatedPlayer) {
        DetailedStatisticsPanelBuilder builder = new DetailedStatisticsPanelBuilder(premiumEnabled);
        builder.setCompact(Preferences.getBoolean(UserDefaults.HUD_SHOWS_PROBABILITIES));
        builder.setShowCustomFormulas(Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED));
        builder.setSharkScopePlayer(filterPlayer.getSharkScoreReport());
        builder.setCurrentHand(filterPlayer.getHand());
        builder.enableColorValues();
        builder.setForegroundColor(theme.textColor);
        builder.setMutedColor(theme.mutedTextColor);
        builder.setBackgroundColor(theme.background);
        builder.setColorMapper(theme.colorTransform());
        // In the dark theme, a report that is not live gets a fixed table type: TOURNAMENTS when
        // the report is a tournament, otherwise RING_GAMES.
        if (theme.dark && !filterPlayer.getLive()) {
            builder.setTableType(filterPlayer.getStatistics().isTournament() ? TableType.TOURNAMENTS : TableType.RING_GAMES);
        }
        builder.enableAbbreviation();
        builder.setRecentHands(filterPlayer.getRecentCards());
        if (HudColors.isDark()) {
            builder.setHandLabels(filterPlayer.getTags());
        }

        PlayerStatisticsReport statisticsReport = filterPlayer.getStatistics();
        // If loading the formulas throws, the error is logged and null is passed to the builder
        // instead of failing the whole popup.
        List customFormulas = null;
        try {
            customFormulas = CustomFormulaService.getInstance().getFormulas();
        } catch (Exception e) {
            Log.error("Error getting custom formulas in HUD: " + e.getMessage());
        }

        JPanel panel = builder.buildVillainPanel(statisticsReport,
            relatedPlayer != null ? relatedPlayer.getStatistics() : null, false, customFormulas);
        panel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        return panel;
    }

    @NotNull
    private AbstractButton createCategoryButton(String category, String label) {
        AbstractAction action = new AbstractAction(label) {
            @Override public void actionPerformed(ActionEvent e) {
                String actionCommand = e.getActionCommand();
                scrollToSection(actionCommand);
            }
        };
        if (theme.dark) {
            PopupTheme.ThemedToggleButton button = new PopupTheme.ThemedToggleButton(action);
            button.setActionCommand(category);
            button.setFont(UiFonts.getTitleLabelFont());
            statButtonGroup.add(button);
            // Only the first button added to the group starts selected; for example, "summary" is
            // selected and "preflop" (count 2) is not.
            button.setSelected(statButtonGroup.getButtonCount() == 1);
            return button;
        }
        JXHyperlink link = new JXHyperlink(action);
        link.setActionCommand(category);
        link.setForeground(PopupColors.LINK);
        link.setFont(UiFonts.getTitleLabelFont());
        return link;
    }

    /**
     * Does nothing when no heading with the key exists in the current content, e.g. when the
     * SharkScope section is absent. Otherwise it sets the vertical scroll value to the heading's y
     * location.
     */
    private void scrollToSection(String sectionKey) {
        JComponent label = findSectionHeading(scrollPane.getViewport().getComponents(), sectionKey);
        if (label != null) {
            int y = label.getLocation().y;
            scrollPane.getVerticalScrollBar().setValue(y);
        }
    }

    /**
     * Depth-first search in component order; the first match at any depth wins, and a component is
     * checked before its children.
     */
    private JComponent findSectionHeading(Component[] components, String sectionKey) {
        for (Component component : components) {
            if (component instanceof JComponent jc) {
                Object heading = jc.getClientProperty("pcpSectionHeading");
                if (heading != null && sectionKey.equals(heading)) {
                    return jc;
                }
                JComponent child = findSectionHeading(jc.getComponents(), sectionKey);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Statistics content uses the model's current font size, while the category bar uses the
     * model's next font size. Both walks run under currentContent's tree lock so the hierarchy
     * cannot change during the walk.
     */
    private void refreshFonts() {
        float size = model.getFontSize();
        synchronized (currentContent.getTreeLock()) {
            for (Component component : currentContent.getComponents()) {
                applyFontSize(component, size);
            }
            float toolbarSize = model.getNextFontSize();
            for (Component component : categoryPanel.getComponents()) {
                applyFontSize(component, toolbarSize);
            }
        }
    }

    private void applyFontSize(Component component, float size) {
        // deriveFont(float) keeps the family and style, so bold headings stay bold and only the
        // size changes.
        component.setFont(component.getFont().deriveFont(size));
        if (component instanceof JComponent) {
            synchronized (component.getTreeLock()) {
                for (Component subComponent : ((JComponent) component).getComponents()) {
                    applyFontSize(subComponent, size);
                }
            }
        }
    }

    private final JButton closeButton;

    /**
     * The close action hides the window; the icon is white, drawn on the themed toolbar.
     */
    private JButton createCloseButton() {
        final CloseAction closeAction = new CloseAction(this);
        final Icon closeIcon = Icons.createIcon("close_white.png");

        final JButton button = new JButton(closeAction) {
            @Override
            public void setIcon(Icon defaultIcon) {
                super.setIcon(defaultIcon);
                this.setBorderPainted(false);
                this.setBorder(null);
                this.setFocusable(false);
                this.setMargin(new Insets(0, 0, 0, 0));
                this.setContentAreaFilled(false);

            }
            @Override
            protected void paintComponent(Graphics g) {
                // Inside this anonymous JButton, model resolves to the button's own ButtonModel
                // inherited from AbstractButton, not the outer FontSizeState. The gray press fill
                // is drawn only on Windows.
                if (SystemUtils.IS_OS_WINDOWS && model.isPressed()) {
                    g.setColor(new Color(0x505050));
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
                super.paintComponent(g);
            }
        };
        button.setIcon(closeIcon);
        button.setRolloverEnabled(true);
        return button;
    }

    @NotNull
    private JToggleButton createFontSizeButton() {
        JPanel fontSizePanel = createFontSizePanel();
        return ToggleButtonFactory.createToggleButton(new GlassPaneToggleAction(fontSizePanel, this));
    }

    /**
     * Package-visible so the toggle actions and the drag clamp can reach whichever frame is
     * active.
     */
    JFrame getFrame() {
        return activeFrame;
    }

    @NotNull
    private JScrollPane createScrollPane() {
        final JScrollPane pane = new JScrollPane();
        // A unit increment of 10 pixels makes wheel and arrow scrolling move in noticeable steps
        // through long statistics panels.
        pane.getVerticalScrollBar().setUnitIncrement(10);
        pane.getHorizontalScrollBar().setUnitIncrement(10);
        pane.setBorder(null);
        return pane;
    }

    private JToggleButton createStayOpenButton(KeepOpenAction keepOpenAction) {
        return ToggleButtonFactory.createToggleButton(keepOpenAction);
    }

    @NotNull
    private JLabel createTitleLabel() {
        final JLabel label = new JLabel();
        label.setForeground(theme.selectedTextColor);
        Font baseFont = UiFonts.getTitleLabelFont();
        // The dark theme uses a bold title 3 points larger than the base title font; the light
        // theme uses the base font unchanged.
        label.setFont(theme.dark ? baseFont.deriveFont(Font.BOLD, baseFont.getSize2D() + 3) : baseFont);
        return label;
    }

    @NotNull
    private JLabel createFooterLabel() {
        final JLabel label = new JLabel();
        label.setForeground(theme.accentColor);
        label.setFont(UiFonts.getNormalLabelFont());
        label.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, PopupTheme.SUBDUED_TEXT),
            BorderFactory.createEmptyBorder(8, 14, 10, 14)));
        // The footer starts hidden; refreshPlayer shows it only when a tooltip text exists.
        label.setVisible(false);
        return label;
    }

    /**
     * Enables A− and A+ only while the model reports a smaller or larger size, so the ends of the
     * size list disable one button. In the light theme there are no such buttons and this returns
     * at once.
     */
    private void updateFontButtons() {
        if (smallerFontButton == null) {
            return;
        }
        smallerFontButton.setEnabled(model.hasSmallerSize());
        largerFontButton.setEnabled(model.hasLargerSize());
    }

    @NotNull
    private JLabel createSubtitleLabel() {
        final JLabel label = new JLabel();
        label.setForeground(theme.accentColor);
        label.setFont(UiFonts.getNormalLabelFont());
        return label;
    }

    private JFrame createPopupFrame() {
        final JFrame frame = new JFrame("HUD Popup");
        frame.setBackground(theme.background);
        registerEscapeKey(frame);

        // Closing the window only hides it through setVisible(false), so the frame is reused and
        // the hide time is recorded for the reopen check.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                setVisible(false);
            }
        });
        // The decorated frame restores its saved size and location, and WindowPositionSaver keeps
        // them up to date under WINDOW_KEY.
        frame.setSize(savedSize());
        frame.setMinimumSize(minimumSize());
        Point loc = savedLocation();
        if (loc != null) {
            frame.setLocation(loc);
        }
        frame.addComponentListener(new WindowPositionSaver(frame, WINDOW_KEY));
        WindowHelper.setWindowIcons(frame);
        return frame;
    }

    @NotNull
    private JFrame createOverlayFrame() {
        final JFrame frame = new JFrame();
        // The overlay frame has no title bar and stays above other windows. It takes the saved
        // size but not the saved location, because showForPlayer places it next to the click.
        frame.setUndecorated(true);
        frame.setBackground(theme.background);
        frame.setAlwaysOnTop(true);
        registerEscapeKey(frame);

        if (SystemUtils.IS_OS_WINDOWS) {
            frame.setType(Window.Type.UTILITY);
        }
        frame.setSize(savedSize());
        frame.setMinimumSize(minimumSize());
        frame.addWindowFocusListener(new WindowFocusListener() {
            @Override public void windowGainedFocus(WindowEvent e) {
            }
            // In transient mode, clicking anywhere outside the overlay hides it; in stays-open
            // mode this frame is not the active one.
            @Override public void windowLostFocus(WindowEvent e) {
                if (!model.isEnabled()) {
                    setVisible(false);
                }
            }
        });
        return frame;
    }

    @NotNull
    private Dimension minimumSize() {
        return new Dimension(360, 240);
    }

    @NotNull
    private JPanel createFontSizePanel() {
        final JSlider slider = createFontSizeSlider();

        final Box propertiesBox = BoxBuilder.create()
                .add(new JLabel(Translations.get("hud.popup.fontsize")))
                .add(slider)
                .border(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(Color.BLACK),
                        BorderFactory.createEmptyBorder(2, 5, 2, 5)))
                .opaque(true).build();

        final JPanel panel = new JPanel(new BorderLayout());
        // The box sits at the top right of a transparent container, padded 23 pixels from the top,
        // so it shows as a drop-down panel when the glass pane toggle turns it on.
        panel.setBorder(BorderFactory.createEmptyBorder(23, 2, 2, 1));
        panel.setOpaque(false);
        panel.add(propertiesBox, BorderLayout.EAST);

        final JPanel glassContainer = new JPanel(new BorderLayout());
        glassContainer.setOpaque(false);
        glassContainer.add(panel, BorderLayout.NORTH);
        return glassContainer;
    }

    /**
     * Escape hides either frame while it has focus; on macOS, Command+W does the same.
     */
    private void registerEscapeKey(JFrame frame) {
        final ActionListener listener = event -> setVisible(false);
        frame.getRootPane().registerKeyboardAction(listener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        if (SystemUtils.IS_OS_MAC_OSX) {
            frame.getRootPane().registerKeyboardAction(listener,
                    KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.META_DOWN_MASK),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    private @Nullable Point savedLocation() {
        return Preferences.getInstance().getWindowLocation(WINDOW_KEY);
    }

    @NotNull
    private Dimension savedSize() {
        // A saved size with either side at 100 or below is treated as unusable, replaced by
        // 760x450 and written back. For example, a saved 80x500 becomes 760x450.
        Dimension savedSize = Preferences.getInstance().getWindowSize(WINDOW_KEY);
        if (savedSize != null) {
            if (savedSize.width > 100 && savedSize.height > 100) {
                return savedSize;
            }
            Dimension defaultSize = new Dimension(760, 450);
            Preferences.getInstance().setWindowSize(WINDOW_KEY, defaultSize);
            return defaultSize;
        }
        return new Dimension(760, 450);
    }

    @NotNull
    private JSlider createFontSizeSlider() {
        // The slider runs from index 0 to the last font size with extent 0, starting at the
        // current index, so each tick is one valid index.
        final JSlider slider = new JSlider(new DefaultBoundedRangeModel(model.getSizeIndex(), 0, 0,
                model.getFontSizes().length - 1));
        // Every change event, including those while dragging, sets the index, which refreshes the
        // fonts and writes the preference each time.
        slider.addChangeListener(e -> setFontSizeIndex(slider.getValue()));
        slider.setMajorTickSpacing(1);
        slider.setSnapToTicks(true);
        slider.setPaintTicks(true);
        return slider;
    }

    /**
     * Must run on the event dispatch thread. Hiding records the time, and also closes the light
     * theme's open font-size panel by clicking its toggle, so the panel is not left open for the
     * next show.
     */
    public void setVisible(boolean visible) {
        Log.info("In HudPopupFrameController.setVisible");
        WindowHelper.checkEventDispatchThread();
        if (!visible) {
            lastHiddenMillis = System.currentTimeMillis();
        }
        if (!visible && fontSizeToggle != null && fontSizeToggle.isSelected()) {
            Log.info("triggering click on fontSizeButton");
            fontSizeToggle.doClick();
        }

        Log.info("Setting Swing JFrame visible");
        activeFrame.setVisible(visible);
    }

    public PlayerHudSummary getCurrentPlayer() {
        return model.getTextStyle();
    }

    public PlayerFrameKey getCurrentFrameKey() {
        return model.getCellStyle();
    }

    /**
     * Does nothing while the window is visible, so an open popup is not moved. In stays-open mode
     * the decorated frame keeps its position and is only kept on screen, and the coordinates go to
     * the undecorated frame. In transient mode the active frame moves there and is kept on screen
     * near that point.
     */
    public void setLocationAt(int x, int y) {
        if (activeFrame.isVisible()) {
            return;
        }
        if (model.isEnabled()) {
            WindowHelper.keepOnScreen(activeFrame);
            undecoratedFrame.setLocation(x, y);
            WindowHelper.keepOnScreen(undecoratedFrame);
        } else {
            activeFrame.setLocation(x, y);
            WindowHelper.keepOnScreenNear(activeFrame, new Point(x, y));
        }
    }

    public void setHeader(String title, String tooltip, Icon icon) {
        titleLabel.setIcon(icon);
        titleLabel.setText(title);
        subtitleLabel.setText(tooltip);
    }

    /**
     * The scroll positions are read before the swap and set back after it, so switching players
     * keeps the same place in the statistics. Fonts are applied before the content goes into the
     * viewport.
     */
    public void setContent(JComponent content) {
        int verticalPosition = scrollPane.getVerticalScrollBar().getValue();
        int horizontalPosition = scrollPane.getHorizontalScrollBar().getValue();
        currentContent = content;
        // A click anywhere in the content closes the font-size panel, the same way hiding does.
        content.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent event) {
                closeFontSizeMenu();
            }
        });
        refreshFonts();
        scrollPane.setViewportView(content);
        scrollPane.getVerticalScrollBar().setValue(verticalPosition);
        scrollPane.getHorizontalScrollBar().setValue(horizontalPosition);
    }

    public void closeFontSizeMenu() {
        if (fontSizeToggle != null && fontSizeToggle.isSelected()) {
            fontSizeToggle.doClick();
        }
    }

    /**
     * Each change is saved at once, so the next start restores the size in the constructor.
     */
    public void setFontSizeIndex(int index) {
        model.setSizeIndex(index);
        updateFontButtons();
        refreshFonts();
        Preferences.setInt(UserDefaults.HUD_POPUP_FONT_SIZE_INDEX, index);
    }

    public boolean isVisible() {
        return activeFrame.isVisible();
    }

    public boolean isStaysOpen() {
        return model.isEnabled();
    }

    /**
     * A swap happens only on a real change of mode, so setting the same value again leaves the
     * frames alone; the close button always follows the new mode.
     */
    public void setStaysOpen(boolean staysOpen) {
        boolean wasStaysOpen = model.isEnabled();
        model.setEnabled(staysOpen);

        if (!wasStaysOpen && staysOpen) {
            swapFrame(undecoratedFrame, normalFrame);
        }

        if (wasStaysOpen && !staysOpen) {
            swapFrame(normalFrame, undecoratedFrame);
        }
        closeButton.setVisible(!staysOpen);
    }

    /**
     * The target frame takes the content pane, becomes active and is shown; the source frame is
     * hidden first.
     */
    private void swapFrame(JFrame from, JFrame to) {
        final Container contentPane = from.getContentPane();
        from.setVisible(false);
        to.setContentPane(contentPane);
        to.setVisible(true);
        this.activeFrame = to;
        this.activeFrame.setVisible(true);
    }

    public void showForPlayer(MouseEvent event, PlayerHudSummary filterPlayer, PlayerHudSummary relatedPlayer,
                              TableGroupFilter tableGroupFilter, PlayerFrameKey filterCells) {
        Log.info("In HudPopupFrameController.showForPlayer");
        Log.info("Checking that we are on EDT");
        WindowHelper.checkEventDispatchThread();

        // If the same player and frame key are asked for within 300 ms of a hide, nothing happens.
        // For example, a click on the same cell that first made the overlay lose focus and hide,
        // arriving 120 ms later, leaves the popup closed instead of reopening it.
        long dontShowIfTooSoonMillis = 300L;
        long millisSinceLastHidden = System.currentTimeMillis() - lastHiddenMillis;
        Log.info("millisSinceLastHidden = " + millisSinceLastHidden);

        // getCurrentPlayer is null until the first show, and then the check is false.
        boolean sameModel = getCurrentPlayer() != null && getCurrentPlayer().getPlayer().equals(filterPlayer.getPlayer());
        boolean sameCells = filterCells.equals(getCurrentFrameKey());
        boolean dontShow = sameModel && sameCells && millisSinceLastHidden < dontShowIfTooSoonMillis;
        if (dontShow) {
            Log.info("'Dont show' logic triggered");
            return;
        }

        // With the dark HUD and HudPopupWindow available, the popup is first offered there,
        // anchored at the click's screen point or at null without an event. Only if show returns
        // true are the player and frame key recorded and the Swing frames skipped; otherwise the
        // code falls through to the Swing path.
        if (HudColors.isDark() && HudPopupWindow.isAvailable()) {
            final Point anchor;
            if (event != null) {
                anchor = event.getPoint();
                SwingUtilities.convertPointToScreen(anchor, event.getComponent());
            } else {
                anchor = null;
            }
            final String header = theme.formatTitle(String.valueOf(filterCells.getTableType()),
                gameTypeCode(filterCells.getGameType()), filterCells.getTableSize().maxPlayers(),
                filterPlayer.getStatistics().getTitleDetail());
            final String footer = theme.buildTooltip(relatedPlayer != null ? relatedPlayer.getStatistics() : null);
            if (HudPopupWindow.show(filterPlayer.getStatistics(), filterPlayer.getHand(),
                filterPlayer.getSharkScoreReport(), filterPlayer.getRecentCards(),
                filterPlayer.getTags(), filterPlayer.getPlayer().getName(), header, footer, anchor)) {
                model.setTextStyle(filterPlayer);
                model.setCellStyle(filterCells);
                return;
            }
        }

        Log.info("Updating HUD popup frame model");
        // The model is updated before the content is rebuilt, so getCurrentPlayer and
        // getCurrentFrameKey already report the new player during the refresh.
        model.setTextStyle(filterPlayer);
        model.setCellStyle(filterCells);

        Log.info("Updating HUD popup frame contents");
        refreshPlayer(filterPlayer, relatedPlayer, tableGroupFilter, filterCells);

        if (event != null) {
            Log.info("Updating HUD popup frame location");
            Point point = event.getPoint();
            SwingUtilities.convertPointToScreen(point, event.getComponent());
            // The window is placed 10 pixels right of the click in screen coordinates;
            // setLocationAt ignores this when the window is already visible.
            setLocationAt(point.x + 10, point.y);
        }

        Log.info("Setting HUD popup frame visible");
        setVisible(true);
        Log.info("Finished showing HUD popup frame");
    }

    /**
     * The header shows the player name, a subtitle formatted from table type, game code, seat
     * count and title detail, and an icon for the player's network.
     */
    private void refreshPlayer(PlayerHudSummary filterPlayer, PlayerHudSummary relatedPlayer, TableGroupFilter tableGroupFilter,
                               PlayerFrameKey filterCells) {
        PokerNetwork pokerNetwork = filterPlayer.getPlayer().getPokerNetwork();
        setHeader(filterPlayer.getPlayer().getName(),
            theme.formatTitle(String.valueOf(filterCells.getTableType()),
                gameTypeCode(filterCells.getGameType()), filterCells.getTableSize().maxPlayers(),
                filterPlayer.getStatistics().getTitleDetail()),
            HudPlayerIcons.iconForNetwork(pokerNetwork, filterPlayer, tableGroupFilter));
        setContent(createStatsPanel(filterPlayer, relatedPlayer));

        final String tooltip = theme.buildTooltip(relatedPlayer != null ? relatedPlayer.getStatistics() : null);
        this.footerLabel.setText(tooltip);
        // The footer is shown only when the related player's tooltip exists, and only then is a
        // pots load requested for that player.
        this.footerLabel.setVisible(tooltip != null);
        // Any earlier load is cancelled without interrupting its thread and cleared first. If it
        // still finishes, its done() sees the cancel or the changed worker and discards its
        // result.
        if (biggestPotsWorker != null) {
            biggestPotsWorker.cancel(false);
            biggestPotsWorker = null;
        }
        if (tooltip != null) {
            updateBiggestPots(relatedPlayer, filterCells);
        }
    }

}
