/*
 * Builds the right-click popup menu for a table's HUD. Each item takes its starting state from
 * Preferences when the menu is built; when chosen, it writes the new value back and asks the
 * HudController singleton to update, or to recalculate and repaint. buildMenu lays the menu out as
 * sections split by separators: an optional on-demand search toggle, optional rotation items,
 * boolean toggles, two mutually exclusive radio groups, the hero statistics choices, threshold
 * sliders, layout presets and the control panel location. The MenuOwner given to the constructor
 * supplies the table key, the table type and the location refresh that table-specific items call
 * when clicked.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.actions.PreferencesAction;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.model.SearchMode;
import com.ixmemex.evlador.model.TableKey;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;

import static com.ixmemex.evlador.preferences.UserDefaults.*;
import static com.ixmemex.evlador.translations.Translations.translate;

public class HudMenuBuilder {

    /**
     * The control panel of the table the menu is for.
     */
    interface MenuOwner {
        TableKey getTable();

        TableType getTableType();

        /**
         * Called right after the control panel location preference is stored, so the owner can
         * reposition itself from the new value.
         */
        void updateLocation();
    }

    /**
     * The owner whose table the items act on; when it is null, the layout menu falls back to ring
     * games.
     */
    private final MenuOwner window;

    public HudMenuBuilder(MenuOwner window) {
        this.window = window;
    }

    /**
     * Opens a bare frame whose only content is a button; the button pops the menu up at its own
     * top-left corner, with a null owner.
     */
    public static void main(String[] args) {
        final JPopupMenu hudMenu = new HudMenuBuilder(null).buildMenu();

        final JFrame hudMenuTest = new JFrame();
        final JButton showMenu = new JButton(new AbstractAction("Show menu") {
            @Override
            public void actionPerformed(ActionEvent e) {
                hudMenu.show((Component)e.getSource(), 0, 0);
            }
        });

        hudMenuTest.setContentPane(showMenu);
        hudMenuTest.pack();
        hudMenuTest.setLocationRelativeTo(null);
        hudMenuTest.setVisible(true);
    }

    /**
     * Delegates to buildMenu, so every call returns a new menu whose check marks reflect the
     * preferences at that moment.
     */
    public JPopupMenu createMenu() {
        return buildMenu();
    }

    public JPopupMenu buildMenu() {
        JPopupMenu hudPopupMenu = new JPopupMenu();

        // The manual-search toggle appears only when the stored search mode equals the on-demand
        // value. Its check mark comes from the controller's per-table state rather than from
        // Preferences.
        if (Preferences.getInt(SHARKSCOPE_SEARCH_MODE) == SearchMode.ON_DEMAND.getValue()) {
            JCheckBoxMenuItem manualSearchMode = new JCheckBoxMenuItem(new AbstractAction(translate("hud.menu.show.sharkscope.statistics")) {
                public void actionPerformed(ActionEvent e) {
                    // The check box has already flipped when the action fires, so isSelected is
                    // the new state: true starts manual searches for this table and false stops
                    // them.
                    boolean isSelected = ((JCheckBoxMenuItem)e.getSource()).isSelected();
                    if (isSelected) {
                        HudController.getInstance().startManualSearches(window.getTable());
                    } else {
                        HudController.getInstance().stopManualSearches(window.getTable());
                    }
                }
            });
            manualSearchMode.setSelected(HudController.getInstance().isManualSearchSet(window.getTable()));
            hudPopupMenu.add(manualSearchMode);
            hudPopupMenu.addSeparator();
        }

        // Rotation items are added only while rotation is allowed in preferences.
        if (Preferences.getBoolean(HUD_ROTATE_ALLOWED)) {
            hudPopupMenu.add(rotateRightItem());
            hudPopupMenu.add(rotateLeftItem());

            hudPopupMenu.addSeparator();
        }

        // Each toggle reads its check mark from its preference at build time and writes the new
        // value back when clicked (see PreferenceToggleAction).
        hudPopupMenu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(translate("hud.menu.keephudontopwhenobscured"), KEEP_HUD_ON_TOP_WHEN_OBSCRURED)));
        hudPopupMenu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(translate("hud.menu.show.as.fractions"), HUD_SHOWS_FRACTIONS)));
        hudPopupMenu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(translate("hud.menu.ignoretablesize.ringgames"), HUD_IGNORE_TABLE_SIZE_RING_GAME_QUERIES)));
        hudPopupMenu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(translate("hud.menu.ignoretablesize.tournaments"), HUD_IGNORE_TABLE_SIZE_TOURNAMENT_QUERIES)));
        hudPopupMenu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(translate("hud.menu.resizehudpanels"), RESIZE_HUD_PANELS)));
        hudPopupMenu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(translate("hud.menu.showmuckedcards"), SHOW_MUCKED_CARDS_ON_HUD)));
        hudPopupMenu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(translate("hud.menu.showcommunitycards"), SHOW_COMMUNITY_CARDS_ON_HUD)));
        hudPopupMenu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(translate("hud.menu.showtablestats"), SHOW_TABLE_STATS_ON_HUD)));
        hudPopupMenu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(translate("hud.menu.statisticlabels"), SHOW_HUD_LABELS)));
        hudPopupMenu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(translate("hud.menu.playernames"), HUD_SHOW_PLAYER_NAMES)));
        hudPopupMenu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(translate("hud.menu.handcount"), HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME)));

        // probabilities or statistics
        hudPopupMenu.addSeparator();
        // Both radio items drive the same boolean: statistics writes false and probabilities
        // writes true, and each then refreshes the HUD.
        JRadioButtonMenuItem showStats = new JRadioButtonMenuItem(new AbstractAction(translate("hud.menu.showstatistics")) {
            public void actionPerformed(ActionEvent e) {
                Preferences.setBoolean(HUD_SHOWS_PROBABILITIES, false);
                HudController.getInstance().update();
            }
        });
        JRadioButtonMenuItem showProbabilities = new JRadioButtonMenuItem(new AbstractAction(translate("hud.menu.showprobabilities")) {
            public void actionPerformed(ActionEvent e) {
                Preferences.setBoolean(HUD_SHOWS_PROBABILITIES, true);
                HudController.getInstance().update();
            }
        });
        // The group keeps the two items exclusive, and both setSelected calls read the same
        // boolean, so exactly one item starts selected.
        ButtonGroup whatToShow = new ButtonGroup();
        whatToShow.add(showStats);
        whatToShow.add(showProbabilities);
        showStats.setSelected(!Preferences.getBoolean(HUD_SHOWS_PROBABILITIES));
        showProbabilities.setSelected(Preferences.getBoolean(HUD_SHOWS_PROBABILITIES));
        hudPopupMenu.add(showStats);
        hudPopupMenu.add(showProbabilities);

        // hero statistics
        hudPopupMenu.addSeparator();
        hudPopupMenu.add(createLabelItem(translate("hud.menu.herohud"))); // disabled menu item as a label
        // Enum valueOf throws IllegalArgumentException if the stored string is not the name of a
        // HeroStatsPreference constant.
        HeroStatsPreference heroStatsPreference = HeroStatsPreference.valueOf(Preferences.getString(HERO_STATS_PREFERENCE));
        ButtonGroup heroStatsGroup = new ButtonGroup();
        // Adds one radio item per enum constant in declaration order; only the item equal to the
        // stored value starts selected, through its action's SELECTED_KEY.
        for (HeroStatsPreference value : HeroStatsPreference.values()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(new HeroStatsAction(value, heroStatsPreference == value));
            heroStatsGroup.add(item);
            hudPopupMenu.add(item);
        }

        // opponents statistics
        hudPopupMenu.addSeparator();
        // The all-time item writes false and the current-session item writes true; their initial
        // selections are the negation of the stored flag and the flag itself, so exactly one
        // starts selected.
        boolean showForCurrentTableOnly = Preferences.getBoolean(OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY);
        JRadioButtonMenuItem opponentsForAllTables = new JRadioButtonMenuItem(new OpponentsScopeAction(translate("hud.menu.alltime"), false, !showForCurrentTableOnly));
        JRadioButtonMenuItem opponentsForCurrentTable = new JRadioButtonMenuItem(new OpponentsScopeAction(translate("hud.menu.currentsessionandtabletournament"), true, showForCurrentTableOnly));
        groupRadioButtons(opponentsForAllTables, opponentsForCurrentTable);
        hudPopupMenu.add(createLabelItem(translate("hud.menu.opponenthud")));
        hudPopupMenu.add(opponentsForAllTables);
        hudPopupMenu.add(opponentsForCurrentTable);

        hudPopupMenu.addSeparator();
        hudPopupMenu.add(colorThresholdMenu());
        hudPopupMenu.add(iconThresholdMenu());

        hudPopupMenu.addSeparator();
        // Presets are listed for the owner's table type.
        hudPopupMenu.add(layoutMenu(window == null ? TableType.RING_GAMES : window.getTableType())); // could get a null pointer if was created from test method
        hudPopupMenu.add(controlPanelLocationMenu());
        hudPopupMenu.add(new JMenuItem(new OpenHudPreferencesAction()));

        return hudPopupMenu;
    }

    /**
     * Rotates this owner's table to the right, then refreshes the HUD.
     */
    private JMenuItem rotateRightItem() {
        return new JMenuItem(new AbstractAction(translate("preferences.hud.rotate.right")) {
            public void actionPerformed(ActionEvent e) {
                HudController.getInstance().rotateRight(window.getTable());
                HudController.getInstance().update();
            }
        });
    }

    /**
     * Rotates this owner's table to the left, then refreshes the HUD.
     */
    private JMenuItem rotateLeftItem() {
        return new JMenuItem(new AbstractAction(translate("preferences.hud.rotate.left")) {
            public void actionPerformed(ActionEvent e) {
                HudController.getInstance().rotateLeft(window.getTable());
                HudController.getInstance().update();
            }
        });
    }

    private JMenu controlPanelLocationMenu() {
        // Enum valueOf throws IllegalArgumentException if the stored location is not the name of a
        // HudControlPanelLocation constant.
        HudControlPanelLocation chosenLocation = HudControlPanelLocation.valueOf(Preferences.getString(HUD_CONTROL_PANEL_LOCATION));
        JMenu controlPanelMenu = new JMenu(translate("hud.menu.controlpanellocation"));
        ButtonGroup group = new ButtonGroup();
        for (final HudControlPanelLocation location : HudControlPanelLocation.values()) {
            AbstractAction action = new AbstractAction(location.toString()) {
                public void actionPerformed(ActionEvent ignored) {
                    // The enum name is stored, which is the same form that valueOf reads back when
                    // the menu is next built; toString is used only for the label.
                    Preferences.setString(HUD_CONTROL_PANEL_LOCATION, location.name());
                    // Runs after the preference is written, so the owner sees the new location.
                    window.updateLocation();
                }
            };
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
            item.setSelected(chosenLocation == location);
            group.add(item);
            controlPanelMenu.add(item);
        }
        return controlPanelMenu;
    }

    private static JMenu colorThresholdMenu() {
        JMenu colorThresholdMenu = new JMenu(translate("hud.menu.colorthreshold"));
        colorThresholdMenu.add(createLabelItem(translate("hud.menu.colorthreshold.description")));
        // The allowed range runs from -1000000 to 200, so the lower end is effectively unbounded.
        colorThresholdMenu.add(createThresholdSlider(COLOR_THRESHOLD, -1000000, 200));
        return colorThresholdMenu;
    }

    private static JMenu iconThresholdMenu() {
        JMenu colorThresholdMenu = new JMenu(translate("hud.menu.iconthreshold"));
        colorThresholdMenu.add(createLabelItem(translate("hud.menu.iconthreshold.description")));
        // The icon threshold slider is limited to the range 25 to 200.
        colorThresholdMenu.add(createThresholdSlider(ICON_THRESHOLD, 25, 200));
        return colorThresholdMenu;
    }

    /**
     * Clamps the stored value into [minValue, maxValue] only for display; for example, a stored
     * 300 with the range 25..200 shows 200. The preference itself changes only when the user moves
     * the slider.
     */
    private static JComponent createThresholdSlider(final UserDefaults pref, int minValue, int maxValue) {
        int sliderValue = Preferences.getInt(pref);
        if (sliderValue < minValue) {
            sliderValue = minValue;
        } else if (sliderValue > maxValue) {
            sliderValue = maxValue;
        }
        final JSlider slider = new JSlider(minValue, maxValue, sliderValue);
        slider.setMajorTickSpacing(50);
        slider.setMinorTickSpacing(5);
        slider.setPaintLabels(true);
        slider.setLocale(Locale.getDefault());
        slider.setPaintTicks(true);
        // Ticks start at minValue in steps of 5, so with the range 25..200 a release at 63 snaps
        // to 65.
        slider.setSnapToTicks(true);
        slider.addChangeListener(e -> {
            // Stores the value and refreshes the HUD only once the drag ends, not for every
            // intermediate position.
            if (!slider.getValueIsAdjusting()) {
                Preferences.setInt(pref, slider.getValue());
                HudController.getInstance().update();
            }
        });
        return slider;
    }

    /**
     * The first item is a disabled label naming the table type. Each preset becomes a radio item,
     * and the active one is found by reference equality with getActivePreset's result.
     */
    private static JMenu layoutMenu(TableType tableType) {
        JMenu layoutMenu = new JMenu(translate("hud.menu.layouts"));
        layoutMenu.add(createLabelItem(tableType.toString()));
        HudConfiguration active = HudConfiguration.getActivePreset(tableType);
        for (HudConfiguration config : HudConfiguration.loadPresets(tableType)) {
            layoutMenu.add(new JRadioButtonMenuItem(new TableLayoutAction(tableType, config, active == config)));
        }
        return layoutMenu;
    }

    /**
     * A disabled item renders as a heading that can't be clicked.
     */
    private static JMenuItem createLabelItem(String text) {
        JMenuItem label = new JMenuItem(text);
        label.setEnabled(false);
        return label;
    }

    /**
     * ButtonGroup.add registers the group on each button's model, so the group stays in effect
     * even though no reference to it is kept here.
     */
    private static void groupRadioButtons(JRadioButtonMenuItem... items) {
        ButtonGroup group = new ButtonGroup();
        for (JRadioButtonMenuItem item : items) {
            group.add(item);
        }
    }

    /**
     * Makes its preset the active one for its table type, then refreshes the HUD.
     */
    public static class TableLayoutAction extends AbstractAction {
        private final HudConfiguration layout;
        private final TableType tableType;

        public TableLayoutAction(TableType tableType, HudConfiguration layout, boolean active) {
            super(layout.toString());
            // SELECTED_KEY lets the radio item built from this action start selected.
            putValue(SELECTED_KEY, active);
            this.layout = layout;
            this.tableType = tableType;
        }

        public void actionPerformed(ActionEvent e) {
            HudConfiguration.setActivePreset(tableType, layout);
            HudController.getInstance().update();
        }
    }

    /**
     * Menu item that opens the HUD page of the preferences.
     */
    public static class OpenHudPreferencesAction extends AbstractAction {
        public OpenHudPreferencesAction() {
            super(translate("hud.menu.openhudpreferences"));
        }

        public void actionPerformed(ActionEvent e) {
            PreferencesAction.showHud();
        }
    }

    /**
     * One hero statistics choice; choosing it stores the constant's name.
     */
    public static class HeroStatsAction extends AbstractAction {
        private final HeroStatsPreference heroStatsPreference;

        public HeroStatsAction(HeroStatsPreference heroStatsPreference, boolean selected) {
            super(heroStatsPreference.toString());
            this.heroStatsPreference = heroStatsPreference;
            putValue(SELECTED_KEY, selected);
        }

        public void actionPerformed(ActionEvent e) {
            Preferences.setString(HERO_STATS_PREFERENCE, heroStatsPreference.name());
            // Switching to DONT_SHOW needs only a plain update, while any other choice forces a
            // recalculation and repaint.
            if (heroStatsPreference == HeroStatsPreference.DONT_SHOW) {
                HudController.getInstance().update();
            } else {
                HudController.getInstance().forceRecalculateAndRepaint();
            }
        }
    }

    /**
     * One option for the scope of opponent statistics.
     */
    public static class OpponentsScopeAction extends AbstractAction {
        /**
         * The value written to the preference on click; the selected constructor argument only
         * sets the initial radio state.
         */
        private final boolean selectedIsCurrentTableOnly;

        public OpponentsScopeAction(String title, boolean selectedIsCurrentTableOnly, boolean selected) {
            super(title);
            this.selectedIsCurrentTableOnly = selectedIsCurrentTableOnly;
            putValue(SELECTED_KEY, selected);
        }

        public void actionPerformed(ActionEvent e) {
            Preferences.setBoolean(OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY, selectedIsCurrentTableOnly);
            // A scope change triggers a full recalculation and repaint rather than a plain update.
            HudController.getInstance().forceRecalculateAndRepaint();
        }
    }

    /**
     * Binds a check box item to one boolean preference.
     */
    public static class PreferenceToggleAction extends AbstractAction {
        private final UserDefaults preference;

        public PreferenceToggleAction(String name, UserDefaults preference) {
            super(name);
            this.preference = preference;
            putValue(SELECTED_KEY, Preferences.getBoolean(preference));
        }

        public void actionPerformed(ActionEvent e) {
            // Swing keeps SELECTED_KEY in step with the check box, so by the time actionPerformed
            // runs it holds the new checked state.
            Preferences.setBoolean(preference, (Boolean)getValue(SELECTED_KEY));
            HudController.getInstance().update();
        }
    }
}
