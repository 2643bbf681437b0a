/*
 * Builds and drives the small undecorated control frame that sits beside a poker table window. The
 * frame holds a status label, an optional SharkScope filter button, an optional table-choice
 * button, a recent-hands star button, a settings toggle and a menu button. The constructor wires
 * the buttons into the frame. setState shows or hides the star, settings and filter buttons,
 * setStatusText updates the label and repacks, and positionFrame places the frame against the
 * table's bounds using the location preference and per-network offsets. refreshFilterButton reads
 * three fields: the selected filter name, the name last passed to setFilter, and whether that name
 * had no matching set.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.hud.UndecoratedFrame;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.model.TableKey;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeFilter;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.Images;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class HudPanel implements HudMenuBuilder.MenuOwner {
    final TableHud table;
    private final JFrame controlFrame;
    private final JLabel statusLabel = createStatusLabel();
    private final JButton starButton;
    private final JButton settingsButton = createSettingsButton();
    private final JButton chooseTableButton = createChooseTableButton();
    private final TableType tableType;
    private final JButton menuButton = createMenuButton();
    /**
     * Filter currently selected for this table, set by setFilter or by the filter popup; null
     * means no filter.
     */
    private String filterName = null;
    /**
     * Name last passed to setFilter; when it differs from filterName, the button shows the
     * overridden icon.
     */
    private String appliedFilterName = null;
    /**
     * True when setFilter received a filter name together with a null set name.
     */
    private boolean filterNotFound = false;
    private final JButton filterButton = createFilterButton();
    private HUDState hudState;
    private PokerNetwork network = null; 

    /**
     * A single toggle action shared by the settings button of every panel.
     */
    private static final HudToggleAction settingsAction = new HudToggleAction();
    private static final Icon noFilterIcon = Images.loadIcon("hud_filter_none.png");
    private static final Icon filterIcon = Images.loadIcon("hud_filter.png");
    private static final Icon overriddenFilterIcon = Images.loadIcon("hud_filter_overridden.png");
    private static final Icon errorFilterIcon = Images.loadIcon("hud_filter_error.png");
    private static final Icon starMenuIcon = Images.loadIcon("star_menu.png");

    public HudPanel(TableHud table, TableKey tableModel, TableType tableType, RecentHandsTracker recentHandsTracker) {
        WindowUtils.checkEventDispatchThread();
        this.table = table;
        this.tableType = tableType;
        // Assigned before createControlFrame, which adds it to the box. The other buttons already
        // exist because field initializers run in textual order before the constructor body.
        starButton = createStarButton(recentHandsTracker);

        network = tableModel.getNetwork();
        // The table-choice button is offered only for iPoker tournaments and for any Party Poker
        // table.
        boolean enableButton = (network.equals(PokerNetwork.IPOKER) && tableType.equals(TableType.TOURNAMENTS))
                            || network.equals(PokerNetwork.PARTY_POKER);

        controlFrame = createControlFrame(statusLabel, tableModel, enableButton);
        // hudState is still null here, so the star, settings and filter buttons start hidden until
        // setState(DISPLAYING_DATA) is called.
        applyHudState(hudState);
    }

    private static Color loadBackgroundColor() {
        final String backgroundColorString = Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR);
        // The preference holds a JSON object string; a malformed value makes the JSONObject
        // constructor throw.
        return ColorUtils.fromJson(new JSONObject(backgroundColorString));
    }

    private void applyHudState(HUDState state) {
        boolean visible = state == HUDState.DISPLAYING_DATA;
        starButton.setVisible(visible);
        settingsButton.setVisible(visible);
        filterButton.setVisible(visible);
    }

    private JButton createFilterButton() {
        final JButton filter = WindowUtils.createIconButton(new FilterNoneAction());
        filter.addMouseListener(new FilterMenuListener(filter));
        filter.setMargin(new Insets(0, 5, 0, 5));
        filter.setForeground(Color.WHITE);
        return filter;
    }

    /**
     * Picks the icon and the press tooltip from the three filter fields. Example: after
     * setFilter("A", "s") both names are A, so the normal filter icon shows. Picking B from the
     * popup leaves appliedFilterName at A, so the overridden icon shows with B's name.
     */
    private void refreshFilterButton() {
        if (Objects.equals(filterName, appliedFilterName)) {
            if (filterName == null) {
                filterButton.setIcon(noFilterIcon);
                filterButton.putClientProperty("mousePressTooltip", Messages2.getMessage("sharkscope.filter.none"));
            }
            else if (filterNotFound) {
                filterButton.setIcon(errorFilterIcon);
                filterButton.putClientProperty("mousePressTooltip", Messages2.getMessage("sharkscope.filter.filtername_notfound", filterName));
            } else {
                filterButton.setIcon(filterIcon);
                filterButton.putClientProperty("mousePressTooltip", Messages2.getMessage("sharkscope.filter.filtername", filterName));
            }
        }
        else {
            filterButton.setIcon(overriddenFilterIcon);
            filterButton.putClientProperty("mousePressTooltip", Messages2.getMessage("sharkscope.filter.filtername", filterName));
        }
    }

    private JFrame createControlFrame(JLabel statusLabel, TableKey tableModel, boolean enableButton) {
        BoxBuilder builder = BoxBuilder.createHorizontal().setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5)).add(statusLabel);
        // The filter button is added only if SharkScope was enabled when the frame was built;
        // otherwise it exists but sits in no container.
        if (Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            builder.add(filterButton);
        }
        if (enableButton) {
            builder.add(chooseTableButton);
        }
        builder.add(starButton).add(settingsButton).add(menuButton);

        final Box statusPanel = builder.getBox();


        final JFrame frame = new UndecoratedFrame(false, loadBackgroundColor(), "HUD Control Frame: " + tableModel.getTableName());
        frame.setContentPane(statusPanel);
        // pack sizes the frame to its contents; setStatusText packs again because new label text
        // can change the width.
        frame.pack();
        return frame;
    }

    private JLabel createStatusLabel() {
        final JLabel label = new JLabel(HUDState.NO_DATA.getMessage());
        label.setIcon(Images.loadIcon("icons/icon_16x16.png"));
        label.setForeground(Color.WHITE);
        label.setFont(label.getFont().deriveFont(11.0f));
        label.setFocusable(false);
        label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        return label;
    }

    private JButton createSettingsButton() {
        final JButton jButton = WindowUtils.createIconButton(settingsAction);
        jButton.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        return jButton;
    }

    @NotNull
    public static JButton createStarButton(RecentHandsTracker recentHandsTracker) {
        // The action does nothing; the popup comes from the HandHistoryPopupListener added below.
        // Each star button gets its own recent-hands table and model.
        final JButton starButton = WindowUtils.createIconButton(new AbstractAction(null, starMenuIcon) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // do nothing, listener should show popup
            }
        });
        final RecentHandsTableModel tableModel = new RecentHandsTableModel();
        final RecentHandsTable table = new RecentHandsTable(tableModel);
        starButton.addMouseListener(new HandHistoryPopupListener(recentHandsTracker, table, tableModel));
        starButton.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        return starButton;
    }

    private JButton createMenuButton() {
        final JButton button = WindowUtils.createIconButton(new ConfigureHudAction());
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A fresh menu is built on every press so it reflects current state;
                // JPopupMenu.show needs the invoker to be on screen.
                final JPopupMenu popup = new HudMenuBuilder(HudPanel.this).createMenu();
                if (button.isDisplayable() && button.isShowing()) {
                    popup.show(button, 0, button.getBounds().height);
                }
            }
        });
        button.setMargin(new Insets(0, 2, 0, 2));
        return button;
    }

    @NotNull
    private static JMenuItem createDisabledMenuItem(String key) {
        JMenuItem menuItem = new JMenuItem(key);
        menuItem.setEnabled(false);
        return menuItem;
    }

    private JButton createChooseTableButton() {
        final JButton button = WindowUtils.createIconButton(new ChooseTableAction());
        button.addMouseListener(new RecentTablesMenuListener(this, button));
        button.setMargin(new Insets(0, 5, 0, 5));
        button.setForeground(Color.WHITE);
        return button;
    }


    public void setStatusText(String text) {
        WindowUtils.checkEventDispatchThread();
        statusLabel.setText(text);
        // The logo icon accompanies only the no-data message; any other text clears it.
        if (!HUDState.NO_DATA.getMessage().equals(text)) {
            statusLabel.setIcon(null);
        }
        controlFrame.pack();
    }

    public String getStatusText() {
        return statusLabel != null ? statusLabel.getText() : null;
    }

    public void setControlVisible(boolean visible) {
        // setVisible is called only when the visibility actually changes, and a repaint follows
        // only when a hidden frame becomes visible.
        boolean currentVisibility = controlFrame.isVisible();
        if (currentVisibility != visible) {
            controlFrame.setVisible(visible);
        }
        if (!currentVisibility && visible) {
            controlFrame.repaint();
        }
    }

    @Override
    public TableKey getTable() {
        return getTableModel();
    }

    @Override
    public void updateLocation() {
        positionFrame();
    }

    public TableKey getTableModel() {
        return table != null ? table.getActiveTableKey() : null;
    }

    public boolean isFrameActive() {
        return controlFrame.isActive();
    }

    public void disposeFrame() {
        controlFrame.dispose();
    }

    private static class ChooseTableAction extends AbstractAction {
        public ChooseTableAction() {
            super(null, Images.OVAL_TABLE_ICON);
            putValue(SHORT_DESCRIPTION, Messages2.getMessage("hud.choosetable"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // do nothing, listener should show popup
        }
    }

    private static class FilterNoneAction extends AbstractAction {
        public FilterNoneAction() {
            super(null, noFilterIcon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // do nothing, listener should show popup
        }
    }

    /**
     * The early return compares against the current selection, so repeating the selected name
     * leaves appliedFilterName and filterNotFound untouched.
     */
    public void setFilter(String filterName, String setName) {
        if (Objects.equals(this.filterName, filterName)) {
            return;
        }
        this.filterName = filterName;
        this.appliedFilterName = filterName;
        this.filterNotFound = filterName != null && setName == null;
        // The button update is queued on the event dispatch thread, since this method does not
        // check which thread calls it.
        SwingUtilities.invokeLater(this::refreshFilterButton);
    }

    private class FilterMenuListener extends MouseAdapter {
        private final JButton button;

        public FilterMenuListener(JButton button) {
            this.button = button;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Menu layout: a disabled title, a None entry, then one entry per user filter from the
            // SharkScope service. The filter last given to setFilter is labelled as the default.
            JPopupMenu popup = new JPopupMenu();
            JMenuItem sharkScopeFiltersTitle = new JMenuItem(Messages2.getMessage("sharkscopefilters.title"));
            sharkScopeFiltersTitle.setEnabled(false);
            popup.add(sharkScopeFiltersTitle);
            popup.add(createFilterItem(null, Messages2.getMessage("sharkscopefilter.none")));

            for (SharkScopeFilter filter : SharkScopeService.getInstance().getUserFilters()) {
                String filterName = filter.getName();
                String menuItemName = filterName;
                if (filterName.equals(appliedFilterName)) {
                    menuItemName += " (" + Messages2.getMessage("sharkscopefilter.default") + ")";
                }
                popup.add(createFilterItem(filter.getName(), menuItemName));
            }

            if (button.isDisplayable() && button.isShowing()) {
                popup.show(button, 0, button.getBounds().height);
            }
        }

        @NotNull
        private JMenuItem createFilterItem(final String filterName, String menuItemName) {
            // Choosing an entry changes only filterName, not appliedFilterName, then refreshes the
            // button and asks the table HUD to reload. A null name stands for no filter.
            JMenuItem menuItem = new JCheckBoxMenuItem(new AbstractAction(menuItemName) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    HudPanel.this.filterName = filterName;
                    refreshFilterButton();
                    HudPanel.this.table.reloadHud();
                }
            });
            // The check mark goes on the entry matching the current selection, including the None
            // entry when filterName is null.
            menuItem.setSelected(Objects.equals(filterName, HudPanel.this.filterName));
            return menuItem;
        }
    }

    void positionFrame() {
        // Tables whose name contains Playground get no HUD: it is hidden and no position is
        // computed.
        if (table.getActiveTableKey() != null && table.getActiveTableKey().getTableName().contains("Playground")) {
            table.setHudVisible(false);
            return;
        }
        Rectangle tableBounds = table.getBounds();
        Rectangle frameBounds = controlFrame.getBounds();
        // valueOf throws IllegalArgumentException if the stored preference matches no
        // HudControlPanelLocation constant.
        HudControlPanelLocation hudControlPanelLocation = HudControlPanelLocation.valueOf(Preferences.getString(UserDefaults.HUD_CONTROL_PANEL_LOCATION));
        Point newFramePosition = hudControlPanelLocation.determineLocation(tableBounds, frameBounds);

        // On Winning Network the frame moves 300 px left, but never further left than 30 px inside
        // the table's left edge. Example: table x 100 and computed x 350 give 50, which is clamped
        // to 130. On Winamax the frame moves up 30 px instead.
        if (network == PokerNetwork.WINNING_NETWORK) {
            newFramePosition.setLocation(newFramePosition.getX() - 300, newFramePosition.getY());
            if (tableBounds.getX() + 30 > newFramePosition.getX())
                newFramePosition.setLocation(tableBounds.getX() + 30, newFramePosition.getY());
        }
        else if (network == PokerNetwork.WINAMAX_POKER) {
            newFramePosition.setLocation(newFramePosition.getX(), newFramePosition.getY() - 30);
        }
        // The adjusted point passes through HudScaling before the frame is moved.
        controlFrame.setLocation(HudScaling.scalePoint(controlFrame, newFramePosition, true));
    }

    public void setState(HUDState state) {
        // The filter, star and settings buttons are visible only in DISPLAYING_DATA; every other
        // state hides them.
        hudState = state;
        applyHudState(state);
    }

    public void setFrameBackground(Color backgroundColor) {
        controlFrame.setBackground(backgroundColor);
    }

    public TableType getTableType() {
        return tableType;
    }

    public String getFilterName() {
        return filterName;
    }
}
