/*
 * Builds and drives the small overlay bar attached to a poker table's HUD: a status label plus
 * buttons for the SharkScope filter, choosing among tracked tables, a star menu, table info, text
 * size, the HUD menu and collapse/expand. Callers push state in through setState, setStatusText,
 * setFilter and setTooltip. setState and setCollapsed both lead to updateVisibility, which caches
 * the last applied inputs, toggles the buttons, refreshes the status text when collapse changes,
 * repacks the frame and repositions it beside the HUD. The frame is built once in the constructor
 * and released by dispose.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.TableRegistry;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.layout.ComponentBuilder;
import com.ixmemex.evlador.gui.hud.HudOverlayFrame;
import com.ixmemex.evlador.model.PokerTable;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.ServicesManager;
import com.ixmemex.evlador.sharkscope.AppContext;
import com.ixmemex.evlador.sharkscope.SharkScopeFilter;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.Images;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;
import org.json.JSONObject;

import static com.ixmemex.evlador.translations.Translations.translate;
import org.jetbrains.annotations.NotNull;

public class HudControlBar {

    /**
     * Icons are loaded once per class; updateFilterIcon chooses among the four filter icons, and
     * filterNoneIcon also seeds NoFilterAction.
     */
    private static final Icon filterNoneIcon = Images.loadIcon("hud_filter_none.png");
    private static final Icon filterIcon = Images.loadIcon("hud_filter.png");
    private static final Icon filterOverriddenIcon = Images.loadIcon("hud_filter_overridden.png");
    private static final Icon filterErrorIcon = Images.loadIcon("hud_filter_error.png");
    private static final Icon starMenuIcon = Images.loadIcon("star_menu.png");

    private final HudOverlayFrame controlFrame;
    /**
     * Package-visible so the active-table menu action can reach the HUD through this bar.
     */
    final Hud hud;
    // Only consumed by the Modern HUD branch.
    private final SeatPanelFactory.ColorDotIcon statusTextStyle = new SeatPanelFactory.ColorDotIcon(HudColorUtil.NO_DATA_COLOR);
    /**
     * Field initializers run in declaration order, so statusTextStyle above must already exist
     * when createStatusLabel passes it as the modern label's icon.
     */
    private final JLabel statusLabel = createStatusLabel();
    private final JButton starButton;
    private final JButton infoButton;
    private final JButton chooseTableButton = createChooseTableButton();
    private final TableType tableType;
    /**
     * createMenuButton only registers a listener that reads HudControlBar.this on press, so
     * calling it before the constructor body runs works.
     */
    private final JButton menuButton = createMenuButton();
    /**
     * The smaller button draws its label at 10 points and the larger at 12; the deltas -1 and +1
     * go to TextSizeSettings.setSize.
     */
    private final JButton smallerTextButton = createTextSizeButton(-1, "A\u2212", "hud.textsize.smaller");
    private final JButton largerTextButton = createTextSizeButton(+1, "A+", "hud.textsize.larger");
    private final JButton collapseButton = createTextButton("\u00AB", 12, translate("hud.controlbar.collapse"));
    private final JButton expandButton = createTextButton("\u00BB", 12, translate("hud.controlbar.expand"));
    /**
     * Seeded from the preference and later overwritten by setCollapsed; it is only a request,
     * since shouldCollapse can still keep the bar expanded.
     */
    private boolean startCollapsed = Preferences.getBoolean(UserDefaults.HUD_CONTROL_BAR_START_COLLAPSED);
    /**
     * filterName is the filter in use and defaultFilterName the one marked as default in the
     * filter menu; filterNotFound selects the error icon. All three feed updateFilterIcon.
     */
    private String filterName = null;
    private String defaultFilterName = null;
    private boolean filterNotFound = false;
    /**
     * Declared after the filter fields; createFilterButton only wires a listener that reads them
     * later, on press.
     */
    private final JButton filterButton = createFilterButton();
    // Only consumed by the Modern HUD branch; the standard branch is flat.
    private SeatPanelFactory.RoundedPanel contentWrapper;
    /**
     * Last state given to setState; setCollapsed re-applies visibility with it.
     */
    private HUDState state = HUDState.NO_DATA;
    // Last applied visibility: { displaying, hasData, collapsed }. collapsed is tracked too,
    // so toggling collapse alone still re-applies the layout.
    private Boolean lastDisplaying = null;
    private Boolean lastHasData = null;
    private Boolean lastCollapsed = null;
    /**
     * Set from the table in the constructor before the frame is built, because createControlFrame,
     * HudVisibility.shouldShow and placement all read it.
     */
    private PokerNetwork network = null;
    // Tooltip override. When set, the status label shows this tooltip regardless of
    // collapsed/expanded state. When null, the tooltip falls back to the status text
    // while the label text is hidden.
    private volatile String tooltipOverride;
    // text in the status bar
    private volatile String statusText;

    /**
     * Must run on the Swing event thread.
     */
    public HudControlBar(Hud parent, PokerTable table, TableType type, HudContext hudContext) {
        super();
        ComponentFactory.checkEventThread();
        // hud is assigned first because createTableButton hands it to ControlAction.
        hud = parent;
        infoButton = createTableButton();
        tableType = type;
        starButton = createStarButton(hudContext);
        // network must be set before createControlFrame and updateVisibility read it.
        network = table.getNetwork();
        collapseButton.addActionListener(e -> setCollapsed(true));
        expandButton.addActionListener(e -> setCollapsed(false));
        controlFrame = createControlFrame(statusLabel, table);
        // This first apply always runs, because the cached last values are still null. It skips
        // repositioning since there is no earlier layout.
        updateVisibility(state);
    }

    /**
     * Reads the background color preference as JSON on every call, so the frame fill and the
     * modern outline both use the current value.
     */
    private static java.awt.Color loadBackgroundColor() {
        String json = Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR);
        return ColorUtils.fromJson(new JSONObject(json));
    }

    /**
     * Applies button visibility for the given state. Star, info and filter buttons show
     * only while data is displayed; while collapsed, everything but the expand button hides.
     * Bails out when every dependent input matches the last apply, so repeated identical
     * states don't churn pack().
     */
    private void updateVisibility(HUDState state) {
        boolean displaying = state == HUDState.DISPLAYING_DATA;
        // hasData also depends on the tracked table count, so it can change between calls that
        // pass the same state.
        boolean hasData = HudVisibility.shouldShow(state, countActiveTables(), network, tableType);
        // Example: with startCollapsed true, state NO_DATA and hasData false, collapsed is true,
        // so only the status label and the expand button stay. When hasData is true,
        // shouldCollapse returns false and the bar stays expanded.
        boolean collapsed = shouldCollapse(startCollapsed, state, hasData);
        // Skip if every dependent input matches last apply.
        if (Objects.equals(lastDisplaying, displaying)
                && Objects.equals(lastHasData, hasData)
                && Objects.equals(lastCollapsed, collapsed)) {
            return;
        }
        // Reposition only when the collapse state changed after an earlier layout.
        boolean hadPriorLayout = lastCollapsed != null;
        boolean collapseChanged = !Objects.equals(lastCollapsed, collapsed);
        // The cache must be updated before refreshStatus, which reads lastCollapsed through
        // hasStatusOverride to decide whether to hide the text.
        lastDisplaying = displaying;
        lastHasData = hasData;
        lastCollapsed = collapsed;
        starButton.setVisible(displaying && !collapsed);
        infoButton.setVisible(displaying && !collapsed);
        filterButton.setVisible(displaying && !collapsed);
        // The choose-table button follows hasData rather than displaying, so it can show while no
        // stats are displayed.
        chooseTableButton.setVisible(hasData && !collapsed);
        smallerTextButton.setVisible(!collapsed);
        largerTextButton.setVisible(!collapsed);
        menuButton.setVisible(!collapsed);
        collapseButton.setVisible(!collapsed);
        expandButton.setVisible(collapsed);
        // The status label's text and tooltip depend on the collapse state.
        if (collapseChanged) {
            refreshStatus();
        }
        // Packs after every real change so the frame fits the buttons now visible.
        controlFrame.pack();
        if (collapseChanged && hadPriorLayout) {
            repositionPanel();
        }
    }

    /**
     * Collapses when the user asked for it and there is no data, except in the two states
     * where the status bar is needed to drive user action (preferred seat not set, no access).
     */
    static boolean shouldCollapse(boolean startCollapsed, HUDState state, boolean hasData) {
        // Worked cases: (true, NO_DATA, false) gives true; (true, NO_ACCESS, false) gives false;
        // (false, any state, any) gives false.
        if (!startCollapsed || hasData) return false;
        return state != HUDState.PREFERRED_SEAT_NOT_SET
                && state != HUDState.NO_ACCESS;
    }

    /**
     * Called by the collapse and expand buttons; stores the request and re-applies visibility with
     * the last state.
     */
    public void setCollapsed(boolean collapsed) {
        ComponentFactory.checkEventThread();
        this.startCollapsed = collapsed;
        updateVisibility(state);
    }

    /**
     * Number of poker tables currently tracked by the services manager, or 0 when unknown.
     */
    private static int countActiveTables() {
        // A null registry or a null map each count as zero tables.
        TableRegistry counters = ServicesManager.getInstance().getCounters();
        if (counters == null) return 0;
        Map<PokerTable, Long> map = counters.getTables();
        return map == null ? 0 : map.size();
    }

    private JButton createFilterButton() {
        JButton button = ComponentFactory.createButton(new NoFilterAction());
        button.addMouseListener(new FilterMenuListener(button));
        button.setMargin(new Insets(0, 5, 0, 5));
        button.setForeground(Color.WHITE);
        return button;
    }

    private void updateFilterIcon() {
        // Four outcomes. With no filter and no default, the none icon shows. A filter equal to the
        // default gets the error icon when filterNotFound is set, else the plain filter icon. A
        // filter that differs from the default gets the overridden icon. The text goes into the
        // mousePressTooltip client property, not the normal tooltip.
        if (Objects.equals(filterName, defaultFilterName)) {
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

    /**
     * Only gives the filter button its initial none icon; its action does nothing, and the popup
     * comes from FilterMenuListener on press.
     */
    private static class NoFilterAction extends AbstractAction {

        public NoFilterAction() {
            super(null, filterNoneIcon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
        }

    }

    /**
     * Rebuilds the filter popup on every press, so it reflects the current filter list and
     * selection.
     */
    private class FilterMenuListener extends MouseAdapter {

        private final JButton button;

        public FilterMenuListener(JButton button) {
            this.button = button;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            JPopupMenu menu = new JPopupMenu();
            // Disabled heading item at the top of the popup.
            JMenuItem mi = new JMenuItem(translate("sharkscopefilters.title"));
            mi.setEnabled(false);
            menu.add(mi);

            // add "None" option
            menu.add(createFilterItem(null, translate("sharkscopefilter.none")));

            // add each filter option
            for (SharkScopeFilter filter : AppContext.getInstance().getFilters()) {
                // This local shadows the filterName field and only decorates the label; the
                // undecorated filter.getName() becomes the value the item selects.
                String filterName = filter.getName();
                // The default filter's item shows its name followed by the translated default
                // marker in parentheses.
                if (filterName.equals(defaultFilterName)) {
                    filterName = filterName + " (" + translate("sharkscopefilter.default") + ")";
                }
                menu.add(createFilterItem(filter.getName(), filterName));
            }

            // show menu
            if (button.isDisplayable() && button.isShowing()) {
                menu.show(button, 0, button.getBounds().height);
            }
        }

        /**
         * Create a menu item for selecting a filter.
         */
        @NotNull
        private JMenuItem createFilterItem(final String filterName, String label) {
            // The parameter shadows the field, hence the explicit HudControlBar.this. Choosing the
            // item stores the value, swaps the icon and asks the HUD to refresh its stats.
            AbstractAction action = new AbstractAction(label) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    HudControlBar.this.filterName = filterName;
                    updateFilterIcon();
                    // update displayed stats
                    hud.refresh();
                }

            };

            JCheckBoxMenuItem menu = new JCheckBoxMenuItem(action);
            // The item is checked when it matches the current filter, so the null item is checked
            // when no filter is set.
            menu.setSelected(Objects.equals(filterName, HudControlBar.this.filterName));
            return menu;
        }

    }

    private HudOverlayFrame createControlFrame(JLabel statusLabel, PokerTable table) {
        // Compact mode trims the outer padding from 2/5 to 1/2 pixels.
        boolean compact = isCompact();
        // Components are laid out left to right in this order; updateVisibility only toggles their
        // visibility and never adds or removes them.
        ComponentBuilder builder = ComponentBuilder.create()
                .border(compact ? BorderFactory.createEmptyBorder(1, 2, 1, 2) : BorderFactory.createEmptyBorder(2, 5, 2, 5))
                .add(expandButton)
                .add(statusLabel);
        if (Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            // filter is only relevant if SharkScope is enabled
            builder.add(filterButton);
        }
        builder.add(chooseTableButton);
        builder
                .add(starButton)
                .add(infoButton)
                .add(smallerTextButton)
                .add(largerTextButton)
                .add(menuButton)
                .add(collapseButton);
        Box panel = builder.build();
        // The last argument is true only for the 888 network; the background is derived from the
        // saved preference color.
        HudOverlayFrame frame = new HudOverlayFrame(false, HudColorUtil.derive(loadBackgroundColor()), "HUD Control Frame: " + table.getName(), network == PokerNetwork._888_POKER);
        // In modern chrome the box sits inside a rounded panel filled with the outline color, and
        // setBackgroundColor later recolors both layers. Classic chrome uses the box directly and
        // leaves contentWrapper null.
        if (HudColorUtil.isModern()) {
            panel.setBorder(compact
                    ? BorderFactory.createEmptyBorder(2, 5, 2, 3)
                    : BorderFactory.createEmptyBorder(3, 8, 3, 4));
            contentWrapper = new SeatPanelFactory.RoundedPanel(HudColorUtil.deriveOutline(loadBackgroundColor()));
            contentWrapper.setLayout(new BorderLayout());
            contentWrapper.add(panel, BorderLayout.CENTER);
            frame.setContentPane(contentWrapper);
        } else {
            frame.setContentPane(panel);
        }
        // First pack so the frame has a size before updateVisibility repacks it.
        frame.pack();
        return frame;
    }

    private JLabel createStatusLabel() {
        // Modern chrome uses the state dot icon, a 12pt font and the theme text color; both
        // variants start with the no-data message and are not focusable.
        if (HudColorUtil.isModern()) {
            JLabel label = new JLabel(HUDState.NO_DATA.getMessage(), statusTextStyle, SwingConstants.LEFT);
            label.setIconTextGap(6);
            label.setForeground(HudColorUtil.TEXT_COLOR);
            label.setFont(label.getFont().deriveFont(12f));
            label.setFocusable(false);
            label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 6));
            return label;
        }
        // Classic chrome: the app icon next to the status text, 11pt font.
        JLabel label = new JLabel(HUDState.NO_DATA.getMessage());
        label.setIcon(Images.loadIcon("icons/icon_16x16.png"));
        label.setForeground(Color.WHITE);
        label.setFont(label.getFont().deriveFont(11f));
        label.setFocusable(false);
        label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        return label;
    }

    private JButton createTableButton() {
        // ControlAction receives the HUD, which the constructor assigns before calling this.
        JButton button = ComponentFactory.createButton(new ControlAction(hud));
        button.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        return button;
    }

    /**
     * Visibility should be updated using updateVisibility()
     */
    @NotNull
    public static JButton createStarButton(HudContext hudContext) {
        // The button's own action does nothing; clicks go to StarMenuListener, which shares one
        // new ClickState per button with its ClickHandler.
        JButton button = ComponentFactory.createButton(new AbstractAction(null, starMenuIcon) {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        ClickState clickState = new ClickState();
        ClickHandler clickHandler = new ClickHandler(clickState);
        button.addMouseListener(new StarMenuListener(hudContext, clickHandler, clickState));
        button.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        return button;
    }

    private static String tooltipWithFontSize(String bundleKey) {
        // Defaults to 10 points; a missing size key or a font preference that fails to parse keeps
        // 10. For example, a stored font with size 14 yields the translated text followed by (14
        // pt).
        int size = 10;
        try {
            size = new org.json.JSONObject(Preferences.getString(UserDefaults.HUD_FONT)).optInt("size", size);
        } catch (RuntimeException ignored) {
            // keep the default size
        }
        return translate(bundleKey) + " (" + size + " pt)";
    }

    private static JButton createTextSizeButton(final int delta, String label, final String bundleKey) {
        JButton button = createTextButton(label, delta < 0 ? 10 : 12, translate(bundleKey));
        // After each click the size changes and the tooltip is rebuilt so it shows the new point
        // size.
        button.addActionListener(e -> {
            TextSizeSettings.setSize(delta);
            button.setToolTipText(tooltipWithFontSize(bundleKey));
        });
        // Initial tooltip, replacing the plain one that createTextButton set.
        button.setToolTipText(tooltipWithFontSize(bundleKey));
        return button;
    }

    private static JButton createTextButton(String label, float fontSize, String tooltip) {
        JButton button = new JButton(label);
        button.setFont(button.getFont().deriveFont(java.awt.Font.BOLD, fontSize));
        button.setForeground(HudColorUtil.isModern() ? HudColorUtil.TEXT_COLOR : Color.WHITE);
        button.setToolTipText(tooltip);
        // Starts flat and transparent; the model listener below fills the area only on hover or
        // press.
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusable(false);
        button.setOpaque(false);
        button.setMargin(new java.awt.Insets(0, 2, 0, 2));
        // Runs on every model change. Hover or an armed press fills the area and turns the text
        // white; the fill is translucent white with alpha 90 while pressed and 40 otherwise.
        // Otherwise the text goes back to the chrome's text color.
        button.getModel().addChangeListener(e -> {
            javax.swing.ButtonModel bm = button.getModel();
            boolean fill = bm.isRollover() || (bm.isPressed() && bm.isArmed());
            button.setContentAreaFilled(fill);
            button.setBackground(bm.isPressed() && bm.isArmed()
                    ? new Color(255, 255, 255, 90)
                    : new Color(255, 255, 255, 40));
            button.setForeground(bm.isRollover() || (bm.isPressed() && bm.isArmed()) ? Color.WHITE : (HudColorUtil.isModern() ? HudColorUtil.TEXT_COLOR : Color.WHITE));
        });
        button.setRolloverEnabled(true);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return button;
    }

    private JButton createMenuButton() {
        JButton button = ComponentFactory.createButton(new MenuButtonAction());
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // The HUD menu is rebuilt on every press from this bar's current state.
                JPopupMenu menu = new HudMenuBuilder(HudControlBar.this).build();
                if (button.isDisplayable() && button.isShowing()) {
                    menu.show(button, 0, button.getBounds().height);
                }
            }

        });
        button.setMargin(new Insets(0, 2, 0, 2));
        return button;
    }

    /**
     * @return a disabled menu item for inserting in a popup menu
     */
    @NotNull
    static JMenuItem createDisabledMenuItem(String title) {
        // Used for popup headings, including the active-tables menu.
        JMenuItem mi = new JMenuItem(title);
        mi.setEnabled(false);
        return mi;
    }

    private JButton createChooseTableButton() {
        // As with the filter button, the action is empty; the table popup comes from
        // ActiveTablesMenuListener on press.
        JButton button = ComponentFactory.createButton(new ChooseTableAction());
        button.addMouseListener(new ActiveTablesMenuListener(this, button));
        // pad the button a little on the left and right
        button.setMargin(new Insets(0, 5, 0, 5));
        button.setForeground(Color.WHITE);
        return button;
    }

    /**
     * Must run on the Swing event thread; it repacks because the label's width can change with the
     * text.
     */
    public void setStatusText(String text) {
        ComponentFactory.checkEventThread();
        statusText = text;
        refreshStatus();
        controlFrame.pack();
    }

    /**
     * Updates the status label's text, its tooltip and, in classic chrome, its app icon.
     * While compact or collapsed the text is hidden and offered as tooltip instead,
     * unless {@link #tooltipOverride} is set.
     */
    private void refreshStatus() {
        // A null status text falls back to the no-data message.
        String effective = statusText != null ? statusText : HUDState.NO_DATA.getMessage();
        boolean hide = hasStatusOverride();
        statusLabel.setText(textIfVisible(effective, hide));
        // Tooltip precedence: the override first, then the full text while it is hidden, otherwise
        // none.
        statusLabel.setToolTipText(tooltipOverride != null
                ? tooltipOverride
                : (hide ? effective : null));
        // Classic chrome only. A visible status other than the no-data message drops the app icon,
        // and hiding the text restores it if it was dropped. A visible no-data message leaves the
        // icon as it is.
        if (!HudColorUtil.isModern() && !hide && !HUDState.NO_DATA.getMessage().equals(effective)) {
            statusLabel.setIcon(null);
        } else if (!HudColorUtil.isModern() && hide && statusLabel.getIcon() == null) {
            // Restore the app icon that an earlier update cleared.
            statusLabel.setIcon(Images.loadIcon("icons/icon_16x16.png"));
        }
    }

    /**
     * True when the status label's text is hidden: either the user enabled compact
     * mode or the bar is collapsed.
     * Drives {@link #textIfVisible(String, boolean)} and the tooltip fall-through
     * in {@link #refreshStatus()}.
     */
    private boolean hasStatusOverride() {
        // lastCollapsed is null before the first apply, which counts as not collapsed.
        return isCompact() || Boolean.TRUE.equals(lastCollapsed);
    }

    public String getStatusText() {
        // Prefers the stored text; before any setStatusText it returns the label text, which is
        // empty while the text is hidden.
        if (statusText != null) {
            return statusText;
        } else if (statusLabel != null) {
            return statusLabel.getText();
        } else {
            return null;
        }
    }

    /**
     * Override the status label's tooltip. Pass null to restore the fall-through
     * to the status text.
     */
    public void setTooltip(String text) {
        // Changes only the tooltip; the label text stays as refreshStatus left it.
        this.tooltipOverride = text;
        // Same fall-through as refreshStatus.
        statusLabel.setToolTipText(text != null ? text : (hasStatusOverride() ? statusText : null));
    }

    private static boolean isCompact() {
        return Preferences.getBoolean(UserDefaults.HUD_CONTROL_BAR_COMPACT);
    }

    /** Hide text when the label is being used as a hover target (compact, collapsed)
     *  rather than as a visible status message. */
    static String textIfVisible(String text, boolean hide) {
        return hide ? "" : text;
    }

    public void setControlVisible(boolean visible) {
        // setVisible is called only on a real change, and a hidden-to-shown change also forces a
        // repaint.
        boolean wasVisible = controlFrame.isVisible();
        if (wasVisible != visible) {
            controlFrame.setVisible(visible);
        }
        if (!wasVisible && visible) {
            // repaint when showing the control frame
            controlFrame.repaint();
        }
    }

    /**
     * @return the poker table that this HUD is displaying stats for
     */
    public PokerTable getTable() {
        // Null when the bar has no HUD.
        return hud != null ? hud.getTable() : null;
    }

    public boolean isActive() {
        return controlFrame.isActive();
    }

    public void dispose() {
        controlFrame.dispose();
    }

    public void setParentWindow(long poker_window) {
        // The long handle is forwarded unchanged to the frame's attachToTable.
        controlFrame.attachToTable(poker_window);
    }

    public void setFilter(String filterName, String defaultFilterName) {
        // compare with previous values
        if (Objects.equals(this.filterName, filterName)) {
            return;
        }
        this.filterName = filterName;
        this.defaultFilterName = filterName;
        this.filterNotFound = filterName != null && defaultFilterName == null;
        // The icon change is posted to the Swing event thread, so callers may be on any thread.
        SwingUtilities.invokeLater(this::updateFilterIcon);
    }

    /**
     * Repositions the control frame relative to the HUD.
     */
    void repositionPanel() {
        // Tables whose name contains the Playground literal hide the HUD and skip placement.
        if (hud.getTable() != null
                && hud.getTable().getName().contains("Playground")) {
            hud.setVisible(false);
            return;
        }
        java.awt.Rectangle hudBounds = hud.getBounds();
        java.awt.Rectangle controlBounds = controlFrame.getBounds();
        // The location preference must hold a constant name of HudControlPanelLocation;
        // Enum.valueOf throws otherwise.
        HudControlPanelLocation loc = HudControlPanelLocation.valueOf(
                Preferences.getString(UserDefaults.HUD_CONTROL_PANEL_LOCATION));
        // Placement uses the HUD and bar bounds, the network, a Mac flag and the scale factors
        // reported for the control frame.
        java.awt.Point p = HudPlacement.computeScaledPlacement(
                loc, network,
                hudBounds, controlBounds, SystemUtils.IS_OS_MAC,
                DisplayScaling.getScaleX(controlFrame),
                DisplayScaling.getScaleY(controlFrame));
        controlFrame.setLocation(p);
    }

    public void setState(HUDState state) {
        // The field is stored first so later setCollapsed calls re-apply visibility with this
        // state.
        this.state = state;
        if (HudColorUtil.isModern()) {
            // Only modern chrome colors the status dot; a repaint shows the new color without
            // relayout.
            statusTextStyle.setColor(SeatPanelFactory.stateColor(state));
            statusLabel.repaint();
        }
        updateVisibility(state);
    }

    public void setBackgroundColor(java.awt.Color color) {
        controlFrame.setBackground(HudColorUtil.derive(color));
        // contentWrapper exists only in modern chrome.
        if (contentWrapper != null) {
            contentWrapper.setFillColor(HudColorUtil.deriveOutline(color));
        }
    }

    /**
     * @return the table type
     */
    public TableType getTableType() {
        return tableType;
    }

    /**
     * @return the current SharkScope filter name, or null if none
     */
    public String getFilterName() {
        return filterName;
    }

    /**
     * Supplies only the icon and tooltip; the press is handled by ActiveTablesMenuListener.
     */
    private static class ChooseTableAction extends AbstractAction {

        public ChooseTableAction() {
            super(null, Images.CHOOSE_TABLE_ICON);
            putValue(SHORT_DESCRIPTION, translate("hud.choosetable"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
        }

    }

}
