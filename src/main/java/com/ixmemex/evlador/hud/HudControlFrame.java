/*
 * Builds and runs the small floating bar next to a table window: a status label plus buttons for a
 * filter menu, a table chooser, recent hands, HUD toggling, text size and a settings menu. The
 * constructor assembles the buttons, lays them out in a HudOverlayFrame and packs it. Afterwards
 * callers push in status text, HUDState, filter choices, colours and window bounds, and each push
 * updates the widgets and then re-packs or moves the frame. Popup menus are rebuilt on every mouse
 * press, so they reflect the current tables, filters and owner state. The constructor and setText
 * assert the event dispatch thread, while setFilter defers its UI update with invokeLater.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.hud.HudOverlayFrame;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.model.TableKey;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.RecentTableActivityCache;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.sharkscope.SavedFilter;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.util.Icons;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

import static com.ixmemex.evlador.gui.WindowHelper.checkEventDispatchThread;
import static com.ixmemex.evlador.gui.WindowHelper.createFlatButton;
import static com.ixmemex.evlador.hud.DisplayScaling.scalePoint;
import static com.ixmemex.evlador.hud.HUDState.NO_DATA;
import static com.ixmemex.evlador.hud.HudColors.accentColor;
import static com.ixmemex.evlador.hud.HudColors.isDark;
import static com.ixmemex.evlador.hud.HudColors.mediumColor;
import static com.ixmemex.evlador.hud.HudColors.textColorOrDefault;
import static com.ixmemex.evlador.hud.HudColors.transparentIfDark;
import static com.ixmemex.evlador.translations.Translations.translate;
import static com.ixmemex.evlador.util.ColorUtils.colorFromJson;
import org.jetbrains.annotations.NotNull;

/**
 * The control bar shown next to a table's HUD.
 */
public class HudControlFrame implements HudMenuBuilder.MenuOwner {

    private static final Icon filterNoneIcon = Icons.createIcon("hud_filter_none.png");
    private static final Icon filterIcon = Icons.createIcon("hud_filter.png");
    private static final Icon filterOverriddenIcon = Icons.createIcon("hud_filter_overridden.png");
    private static final Icon filterErrorIcon = Icons.createIcon("hud_filter_error.png");
    private static final Icon starIcon = Icons.createIcon("star_menu.png");

    private final HudOverlayFrame frame;
    final TableHud owner;
    /**
     * Label icon in dark mode; setState swaps its inner icon to match the HUD state. The
     * light-mode label never uses it.
     */
    private final CompactHudPanel.StateIcon noDataIcon = new CompactHudPanel.StateIcon(accentColor);
    private final JLabel label = createLabel();
    private final JButton starButton;
    private final JButton settingsButton;
    private final JButton tablesButton = createTablesButton();
    private final TableType tableType;
    private final JButton menuButton = createMenuButton();
    private final JButton smallerButton = createSizeButton(-1, "A\u2212", "hud.textsize.smaller");
    private final JButton largerButton = createSizeButton(+1, "A+", "hud.textsize.larger");
    /**
     * The filter the user currently has in effect, set by setFilter or by picking from the filter
     * menu; null means no filter.
     */
    private String filterName = null;
    /**
     * The filter last passed to setFilter. The menu never changes it, so when it differs from
     * filterName the button shows the overridden icon.
     */
    private String appliedFilter = null;
    /**
     * True when setFilter received a name but no id, which selects the error icon.
     */
    private boolean filterNotFound = false;
    private final JButton filterButton = createFilterButton();
    /**
     * Set only in dark mode, where it wraps the button box; stays null in light mode, so
     * setBackgroundColor skips it.
     */
    private CompactHudPanel.ColorPanel contentPanel;
    private HUDState state = NO_DATA;

    // Last applied visibility of the data buttons and of the tables button; null until first applied.
    private Boolean dataVisible = null;
    private Boolean actionsVisible = null;

    /**
     * Used when creating the frame, by the tables-button visibility rule and for per-network
     * offsets in updateLocation.
     */
    private PokerNetwork network = null;
    /**
     * Volatile because setTooltipOverride does not assert the event thread.
     */
    private volatile String tooltipOverride;
    private volatile String text;

    public HudControlFrame(TableHud ownerIn, TableKey tableKey, TableType tableType, RecentHands recentHands) {
        checkEventDispatchThread();
        owner = ownerIn;
        // Created here rather than in a field initializer because its action takes owner, which
        // field initializers would still see as null.
        this.settingsButton = createSettingsButton();
        this.tableType = tableType;
        this.starButton = createStarButton(recentHands);
        // Must be assigned before createControlFrame and updateButtonVisibility, which both read
        // network.
        network = tableKey.getNetwork();
        frame = createControlFrame(label, tableKey);
        // Both cached flags are still null, so this first call always applies the NO_DATA
        // visibility (data buttons hidden) and packs the frame that now exists.
        updateButtonVisibility(state);
    }

    private static Color getBackgroundColor() {
        String json = Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR);
        // Expects the preference to hold colour JSON; the JSONObject constructor throws if the
        // string cannot be parsed.
        return colorFromJson(new JSONObject(json));
    }

    private void updateButtonVisibility(HUDState state) {
        // Only touch the buttons and re-pack the frame when a visibility actually changed.
        boolean newData = state == HUDState.DISPLAYING_DATA;
        // The tables button depends on the state, the number of recent tables, the network and the
        // table type, not only on whether data is shown.
        boolean newActions = com.ixmemex.evlador.hud.HudVisibilityRules.shouldShow(state, getActiveTableCount(), network, tableType);
        if (java.util.Objects.equals(dataVisible, newData) && java.util.Objects.equals(actionsVisible, newActions))
            return;
        dataVisible = newData;
        actionsVisible = newActions;
        starButton.setVisible(newData);
        settingsButton.setVisible(newData);
        filterButton.setVisible(newData);
        tablesButton.setVisible(newActions);
        // Re-pack so the frame shrinks or grows to fit the buttons that are still visible.
        frame.pack();
    }

    private static int getActiveTableCount() {
        RecentTableActivityCache recentTableActivity = Services.getInstance()
                .getAppRegistry();
        // No registry or no table map both count as zero tables.
        if (recentTableActivity == null) {
            return 0;
        }
        Map<TableKey, ?> recentTables = recentTableActivity
                .getRecentTables();
        return recentTables == null ? 0 : recentTables.size();
    }

    private JButton createFilterButton() {
        // The action does nothing; the menu comes from the mouse listener on press, and the action
        // only supplies the initial no-filter icon.
        JButton button = createFlatButton(new NoFilterAction());
        button.addMouseListener(new FilterMenuListener(button));
        button.setMargin(new Insets(0, 5, 0, 5));
        button.setForeground(Color.WHITE);
        return button;
    }

    /**
     * Shows on the filter button's icon and tooltip which SharkScope filter is in effect.
     */
    private void updateFilterButton() {
        // Equal names mean the user has not overridden the filter from setFilter. Example:
        // setFilter("A", id) followed by picking "B" in the menu gives filterName B and
        // appliedFilter A, so the overridden icon is shown.
        if (Objects.equals(filterName, appliedFilter)) {
            if (filterName == null) {
                filterButton.setIcon(filterNoneIcon);
                filterButton.putClientProperty("mousePressTooltip", translate("sharkscope.filter.none"));
            } else if (filterNotFound) {
                filterButton.setIcon(filterErrorIcon);
                filterButton.putClientProperty("mousePressTooltip", translate("sharkscope.filter.filtername_notfound", filterName));
            } else {
                filterButton.setIcon(filterIcon);
                filterButton.putClientProperty("mousePressTooltip", translate("sharkscope.filter.filtername", filterName));
            }
        } else {
            filterButton.setIcon(filterOverriddenIcon);
            filterButton.putClientProperty("mousePressTooltip", translate("sharkscope.filter.filtername", filterName));
        }
    }

    private HudOverlayFrame createControlFrame(JLabel label, TableKey tableKey) {
        boolean compact = isCompact();

        BoxBuilder b = BoxBuilder.builder()
                .add(compact ? BorderFactory.createEmptyBorder(1, 2, 1, 2)
                        : BorderFactory.createEmptyBorder(2, 5, 2, 5))
                .add(label);
        // When this preference is off, the filter button is never added, so its later setVisible
        // calls have no visible effect.
        if (Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            b.add(filterButton);
        }
        b.add(tablesButton);

        b.add(starButton)
                .add(settingsButton)
                .add(smallerButton)
                .add(largerButton)
                .add(menuButton);
        Box box = b.build();

        HudOverlayFrame frameLocal = new HudOverlayFrame(false,
                transparentIfDark(getBackgroundColor()), "HUD Control Frame: " + tableKey.getTableName(), network == PokerNetwork._888_POKER);
        // In dark mode the box is wrapped in a ColorPanel so its colour can later be changed
        // through setBackgroundColor; in light mode the box is the content pane directly.
        if (isDark()) {
            box.setBorder(compact
                    ? BorderFactory.createEmptyBorder(2, 5, 2, 3)
                    : BorderFactory.createEmptyBorder(3, 8, 3, 4));
            contentPanel = new CompactHudPanel.ColorPanel(textColorOrDefault(getBackgroundColor()));
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(box, BorderLayout.CENTER);
            frameLocal.setContentPane(contentPanel);
        } else {
            frameLocal.setContentPane(box);
        }
        frameLocal.pack();
        return frameLocal;
    }

    private JLabel createLabel() {
        if (isDark()) {
            // The dark label starts with the no-data StateIcon, which setState later updates in
            // place.
            JLabel label = new JLabel(NO_DATA.getMessage(), noDataIcon, SwingConstants.LEFT);
            label.setIconTextGap(6);
            label.setForeground(mediumColor);
            label.setFont(label.getFont().deriveFont(12f));
            label.setFocusable(false);
            label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 6));
            return label;
        } else {
            JLabel label = new JLabel(NO_DATA.getMessage());
            // Light mode uses the application icon, which setText removes or restores depending on
            // compact mode.
            label.setIcon(Icons.createIcon("icons/icon_16x16.png"));
            label.setForeground(Color.WHITE);
            label.setFont(label.getFont().deriveFont(11f));
            label.setFocusable(false);
            label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            return label;
        }
    }

    private JButton createSettingsButton() {
        JButton b = createFlatButton(new RefreshingHudToggleAction(owner));
        b.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        return b;
    }

    @NotNull
    public static JButton createStarButton(RecentHands recentHands) {
        // The action is a no-op; clicks are handled by RecentHandsMenuListener on mouse press.
        final JButton button = createFlatButton(new AbstractAction(null, starIcon) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // do nothing
            }

        });

        // Each call creates its own table model and table, so every bar has an independent
        // recent-hands list.
        final RecentHandsTableModel tableModel = new RecentHandsTableModel();

        final RecentHandsTable recentHandsTable = new RecentHandsTable(tableModel);

        button.addMouseListener(new RecentHandsMenuListener(recentHands, recentHandsTable, tableModel));

        button.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        return button;
    }

    /**
     * Builds the tooltip with the current HUD font size, e.g. a font preference of {"size":14}
     * gives the translated text followed by " (14 pt)"; a missing size key keeps 10.
     */
    private static String buildTooltip(String messageKey) {
        int size = 10;
        try {
            size = new JSONObject(Preferences.getString(UserDefaults.HUD_FONT)).optInt("size", size);
        } catch (RuntimeException ignored) {
            // fall back to the default; font JSON missing/corrupt
        }
        return translate(messageKey) + " (" + size + " pt)";
    }

    private static JButton createSizeButton(int step, String label, String tooltipKey) {
        JButton b = new JButton(label);
        // The minus button uses a 10 pt font and the plus button 12 pt, so the two labels visually
        // suggest smaller and larger.
        b.setFont(b.getFont().deriveFont(Font.BOLD, step < 0 ? 10f : 12f));
        b.setForeground(isDark() ? mediumColor : Color.WHITE);
        b.setToolTipText(translate(tooltipKey));
        b.setBorderPainted(false);
        b.setContentAreaFilled(false);
        b.setFocusable(false);
        b.setOpaque(false);
        b.setMargin(new Insets(0, 2, 0, 2));
        b.addActionListener(e -> {
            // Changes the font size first, then rebuilds the tooltip so it shows the new size.
            HudFontSize.changeHudFontSize(step);
            b.setToolTipText(buildTooltip(tooltipKey));
        });
        // Replaces the plain translated tooltip set earlier with one that includes the point size.
        b.setToolTipText(buildTooltip(tooltipKey));
        b.getModel().addChangeListener(e -> {
            ButtonModel m = b.getModel();
            // Counts as pressed only while armed, so dragging off the button drops the pressed
            // look.
            boolean pressed = m.isPressed() && m.isArmed();
            b.setContentAreaFilled(m.isRollover() || pressed);
            // A translucent white fill: alpha 90 while pressed and 40 on hover. The fill is only
            // painted when the content area is filled, i.e. on hover or press.
            b.setBackground(pressed
                    ? new Color(255, 255, 255, 90)
                    : new Color(255, 255, 255, 40));
            b.setForeground(m.isRollover() || pressed
                    ? Color.WHITE
                    : isDark() ? mediumColor : Color.WHITE);
        });
        b.setRolloverEnabled(true);
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return b;
    }

    private JButton createMenuButton() {
        JButton button = createFlatButton(new ConfigureHudAction());
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Built fresh on each press so the menu reflects the current owner state.
                JPopupMenu popup = new HudMenuBuilder(HudControlFrame.this).buildMenu();
                // JPopupMenu.show positions the menu from the invoker's screen location, which
                // requires the button to be on screen.
                if (button.isDisplayable() && button.isShowing())
                    popup.show(button, 0, button.getBounds().height);
            }

        });
        button.setMargin(new Insets(0, 2, 0, 2));
        return button;
    }

    @NotNull
    static JMenuItem createHeaderItem(final String title) {
        final JMenuItem menuItem = new JMenuItem(title);
        // Disabled so the header reads as a title and cannot be clicked.
        menuItem.setEnabled(false);
        return menuItem;
    }

    private JButton createTablesButton() {
        final JButton button = createFlatButton(new ChooseTableAction());
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                JPopupMenu popup = new JPopupMenu();
                popup.add(createHeaderItem(translate("hud.activetables")));

                RecentTableActivityCache recentTableActivityCache = Services.getInstance().getAppRegistry();
                // Lists whatever tables the registry currently holds, so the choices are
                // recomputed on every press.
                Map<TableKey, ?> recentTables = recentTableActivityCache.getRecentTables();

                // Populate the popup menu with active tables
                for (final TableKey tableKey : recentTables.keySet()) {
                    JMenuItem tableItem = new JMenuItem(new AbstractAction(tableKey.getTableName()) {

                        @Override
                        public void actionPerformed(final ActionEvent e) {
                            // Points this HUD at the chosen table through the owner.
                            owner.overrideTable(tableKey);
                        }

                    });
                    popup.add(tableItem);
                }

                if (button.isDisplayable() && button.isShowing())
                    popup.show(button, 0, button.getBounds().height);
            }

        });
        button.setMargin(new Insets(0, 5, 0, 5));
        button.setForeground(Color.WHITE);
        return button;
    }

    public void setText(String message) {
        checkEventDispatchThread();
        // The full message is kept even when compact mode hides it on the label, so getText and
        // compact tooltips still have it.
        this.text = message;
        final boolean compact = isCompact();
        this.label.setText(textFor(message, compact));
        // An override always wins. Otherwise compact mode puts the hidden message in the tooltip,
        // and normal mode shows no tooltip because the text is visible.
        this.label.setToolTipText(tooltipOverride != null ? tooltipOverride : (compact ? message : null));
        if (!isDark() && !compact && !NO_DATA.getMessage().equals(message)) {
            // Light mode, not compact: the icon is only shown while there is no data.
            label.setIcon(null);
        } else if (!isDark() && compact && label.getIcon() == null) {
            // Light mode, compact: the icon stands in for the hidden text, so bring it back.
            label.setIcon(Icons.createIcon("icons/icon_16x16.png"));
        }
        // Re-pack because the label width follows its text.
        frame.pack();
    }

    /**
     * The current label text.
     */
    public String getText() {
        // Before the first setText, falls back to the label's own text, which starts as the
        // NO_DATA message.
        return text != null ? text : (label != null ? label.getText() : null);
    }

    /**
     * Overrides the tooltip on the text label without touching the label text. Pass null
     * to clear the override and fall back to the text-based tooltip.
     */
    public void setTooltipOverride(final String tooltip) {
        this.tooltipOverride = tooltip;
        // Uses the same fallback as setText: the stored text in compact mode, otherwise no
        // tooltip.
        this.label.setToolTipText(tooltip != null ? tooltip : (isCompact() ? text : null));
    }

    private static boolean isCompact() {
        return Preferences.getBoolean(UserDefaults.HUD_CONTROL_BAR_COMPACT);
    }

    static String textFor(String message, boolean compact) {
        // Example: compact true gives an empty label, compact false returns the message unchanged.
        return compact ? "" : message;
    }

    public void setVisible(boolean visible) {
        boolean oldVisible = this.frame.isVisible();

        // Calls setVisible only when the visibility changes.
        if (oldVisible != visible) {
            this.frame.setVisible(visible);
        }

        // An extra repaint only on the hidden-to-shown transition.
        if (!oldVisible && visible) {
            this.frame.repaint();
        }
    }

    public TableKey getTable() {
        // Reports the table the owner currently treats as active, which can be one chosen through
        // the tables menu.
        return (owner != null) ? owner.getActiveTableKey() : null;
    }

    public boolean isActive() {
        return frame.isActive();
    }

    public void dispose() {
        frame.dispose();
    }

    public void setWindowHandle(long windowHandle) {
        // Ties the overlay frame to the native table window identified by the handle.
        frame.attachToTable(windowHandle);
    }

    public void setFilter(String filterNameIn, String filterId) {
        // Compares against filterName, the user's current choice, so a name equal to that choice
        // returns early and leaves appliedFilter and the button unchanged.
        if (Objects.equals(this.filterName, filterNameIn)) {
            return;
        }
        this.filterName = filterNameIn;
        this.appliedFilter = filterNameIn;
        // A name without an id marks the filter as not found, which shows the error icon.
        this.filterNotFound = filterNameIn != null && filterId == null;
        // Deferred with invokeLater because this method does not assert the event thread and the
        // button must be updated on it.
        SwingUtilities.invokeLater(this::updateFilterButton);
    }

    public void updateLocation() {
        // Tables whose name contains "Playground" hide the HUD, and the bar is not repositioned.
        if (owner.getActiveTableKey() != null && owner.getActiveTableKey().getTableName().contains("Playground")) {
            owner.setHudVisible(false);
            return;
        }

        Rectangle pokerRoomWindowBounds = owner.getBounds();
        Rectangle hudBounds = frame.getBounds();

        String locationInfo = Preferences.getString(UserDefaults.HUD_CONTROL_PANEL_LOCATION);
        // The preference must hold the exact name of a HudControlPanelLocation constant; otherwise
        // valueOf throws.
        HudControlPanelLocation location = HudControlPanelLocation.valueOf(locationInfo);

        Point point = location.determineLocation(pokerRoomWindowBounds, hudBounds);
        if (network == PokerNetwork.WINNING_NETWORK) {
            // For this network the bar moves 300 px left but stays at least 30 px inside the
            // window's left edge. Example: window x 100 and computed x 350 gives 50, which is
            // clamped to 130.
            point.setLocation(point.getX() - 300, point.getY());
            if (pokerRoomWindowBounds.getX() + 30 > point.getX())
                point.setLocation(pokerRoomWindowBounds.getX() + 30, point.getY());
        }
        if (network == PokerNetwork.WINAMAX_POKER) {
            // For this network the bar is raised 30 px.
            point.setLocation(point.getX(), point.getY() - 30);
        }
        // The computed point is converted for display scaling before the frame is moved.
        frame.setLocation(scalePoint(frame, point, true));
    }

    public void setState(HUDState state) {
        this.state = state;
        // Only dark mode has the StateIcon label; light mode keeps its label icon as it is.
        if (isDark()) {
            this.noDataIcon.setIcon(CompactHudPanel.iconFor(state));
            this.label.repaint();
        }
        updateButtonVisibility(state);
    }

    public void setBackgroundColor(Color color) {
        // The frame background becomes transparent in dark mode, where the ColorPanel paints the
        // colour instead.
        frame.setBackground(transparentIfDark(color));
        if (contentPanel != null) {
            contentPanel.setColor(textColorOrDefault(color));
        }
    }

    private class FilterMenuListener extends MouseAdapter {

        private final JButton button;

        public FilterMenuListener(final JButton button) {
            this.button = button;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Built fresh on each press, with a disabled title, a "none" entry and one entry per
            // saved filter.
            JPopupMenu popup = new JPopupMenu();
            JMenuItem titleItem = new JMenuItem(translate("sharkscopefilters.title"));
            titleItem.setEnabled(false);
            popup.add(titleItem);

            popup.add(createFilterItem(null, translate("sharkscopefilter.none")));

            for (SavedFilter savedFilter : SharkScopeController.getInstance().getFilters()) {
                String text = savedFilter.getName();
                // The filter last given by setFilter gets the translated default suffix, so the
                // user can see which one an override replaces.
                if (text.equals(appliedFilter)) {
                    text += " (" + translate("sharkscopefilter.default") + ")";
                }
                popup.add(createFilterItem(savedFilter.getName(), text));
            }

            if (button.isDisplayable() && button.isShowing()) {
                popup.show(button, 0, button.getBounds().height);
            }
        }

        @NotNull
        private JMenuItem createFilterItem(final String filter, String text) {
            // The item's action stores the filter value, not the displayed text, so the default
            // suffix never ends up in filterName.
            JMenuItem menuItem = new JCheckBoxMenuItem(new AbstractAction(text) {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Changes only filterName and leaves appliedFilter, so picking a filter other
                    // than the one from setFilter shows the overridden icon; the HUD is then
                    // reloaded.
                    filterName = filter;
                    updateFilterButton();
                    owner.reloadHud();
                }
            });
            // Checks the entry matching the current choice; a null filter matches the "none" entry
            // when no filter is set.
            menuItem.setSelected(Objects.equals(filter, filterName));
            return menuItem;
        }
    }

    /**
     * A no-op action that only provides the table icon and tooltip; the menu comes from the mouse
     * listener.
     */
    private static class ChooseTableAction extends AbstractAction {

        public ChooseTableAction() {
            super(null, Icons.ovalTableIcon);
            putValue(SHORT_DESCRIPTION, translate("hud.choosetable"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // do nothing
        }
    }

    /**
     * Only provides the initial icon; updateFilterButton later replaces the icon and the menu
     * listener handles clicks.
     */
    private static class NoFilterAction extends AbstractAction {

        public NoFilterAction() {
            super(null, filterNoneIcon);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // do nothing
        }

    }

    public TableType getTableType() {
        return this.tableType;
    }

    /**
     * Returns the user's current choice, which can differ from the filter last set through
     * setFilter.
     */
    public String getFilterName() {
        return this.filterName;
    }
}
