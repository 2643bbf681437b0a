/*
 * Builds the HUD's right-click popup menu, in which nearly every item reads a preference when the
 * menu is created and writes it back when chosen, then asks the HudController singleton to
 * refresh. The instance methods take the table model, table type and repositioning from the given
 * panel, while the static helpers and nested actions work only on preferences. Refreshes come in
 * two strengths: update() after most toggles, and forceRecalculateAndRepaint() where the opponent
 * scope or a visible hero-stats choice changes. Each menu shows preferences as they stood at
 * creation, so showing fresh values needs a new createMenu call.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.actions.PreferencesAction;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.model.SearchMode;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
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

/**
 * One builder serves one panel; createMenu can be called again to get a menu that reflects changed
 * preferences.
 */
public class HudMenuBuilder {

    /**
     * Panel whose table model scopes the search and rotate items, whose table type picks the
     * layouts and which the control-panel location items reposition; main passes null.
     */
    private final HudPanel hudWindow;

    public HudMenuBuilder(HudPanel hudWindow) {
        this.hudWindow = hudWindow;
    }

    /**
     * Standalone harness: it builds a menu with no panel and shows it at the button's top-left
     * corner on each click.
     */
    public static void main(String[] args) {
        final JPopupMenu menu = new HudMenuBuilder(null).createMenu();

        final JFrame jFrame = new JFrame();

        jFrame.setContentPane(new JButton(new AbstractAction("Show menu") {
            public void actionPerformed(ActionEvent e) {
                menu.show((Component) e.getSource(), 0, 0);
            }
        }));

        jFrame.pack();
        jFrame.setLocationRelativeTo(null);
        jFrame.setVisible(true);
    }

    /**
     * Sections are added in a fixed order, each closed by a separator: optional on-demand search,
     * optional rotation, preference toggles, statistics versus probabilities, hero HUD, opponent
     * scope, thresholds, then layouts, control panel and preferences.
     */
    public JPopupMenu createMenu() {
        final JPopupMenu menu = new JPopupMenu();

        // The search item appears only when the stored search mode equals the ON_DEMAND value;
        // checking it starts manual searches for this panel's table model and unchecking stops
        // them.
        if (Preferences.getInt(UserDefaults.SHARKSCOPE_SEARCH_MODE) == SearchMode.ON_DEMAND.getValue()) {
            JCheckBoxMenuItem jCheckBoxMenuItem = new JCheckBoxMenuItem(new AbstractAction(Messages2.getMessage("hud.menu.show.sharkscope.statistics")) {
                public void actionPerformed(ActionEvent e) {
                    JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
                    if (source.isSelected())
                        HudController.getInstance().startManualSearches(hudWindow.getTableModel());
                    else
                        HudController.getInstance().stopManualSearches(hudWindow.getTableModel());
                }
            });
            // The initial tick comes from the controller, so it shows whether searches already run
            // for this table rather than any stored preference.
            jCheckBoxMenuItem.setSelected(HudController.getInstance().isManualSearchSet(hudWindow.getTableModel()));
            menu.add(jCheckBoxMenuItem);

            menu.addSeparator();
        }
        // Rotation items exist only while rotation is allowed in preferences.
        if (Preferences.getBoolean(UserDefaults.HUD_ROTATE_ALLOWED)) {
            menu.add(createRotateRightItem());
            menu.add(createRotateLeftItem());
            menu.addSeparator();
        }
        // Each PreferenceToggleAction reads its boolean in the constructor, and the check box
        // takes its tick from the action's SELECTED_KEY.
        menu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(Messages2.getMessage("hud.menu.keephudontopwhenobscured"), UserDefaults.KEEP_HUD_ON_TOP_WHEN_OBSCRURED)));
        // The fractions toggle is added only when the AppSettings authentication flag is true.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED)
            menu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(Messages2.getMessage("hud.menu.show.as.fractions"), UserDefaults.HUD_SHOWS_FRACTIONS)));
        menu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(Messages2.getMessage("hud.menu.ignoretablesize.ringgames"), UserDefaults.HUD_IGNORE_TABLE_SIZE_RING_GAME_QUERIES)));
        menu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(Messages2.getMessage("hud.menu.ignoretablesize.tournaments"), UserDefaults.HUD_IGNORE_TABLE_SIZE_TOURNAMENT_QUERIES)));
        menu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(Messages2.getMessage("hud.menu.resizehudpanels"), UserDefaults.RESIZE_HUD_PANELS)));
        menu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(Messages2.getMessage("hud.menu.showmuckedcards"), UserDefaults.SHOW_MUCKED_CARDS_ON_HUD)));
        menu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(Messages2.getMessage("hud.menu.showcommunitycards"), UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD)));
        menu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(Messages2.getMessage("hud.menu.showtablestats"), UserDefaults.SHOW_TABLE_STATS_ON_HUD)));
        menu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(Messages2.getMessage("hud.menu.statisticlabels"), UserDefaults.SHOW_HUD_LABELS)));
        menu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(Messages2.getMessage("hud.menu.playernames"), UserDefaults.HUD_SHOW_PLAYER_NAMES)));
        menu.add(new JCheckBoxMenuItem(new PreferenceToggleAction(Messages2.getMessage("hud.menu.handcount"), UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME)));

        menu.addSeparator();

        // Both radio items write the same boolean, false for statistics and true for
        // probabilities, so choosing one always sets the opposite of the other.
        JRadioButtonMenuItem showStatistics = new JRadioButtonMenuItem(new AbstractAction(Messages2.getMessage("hud.menu.showstatistics")) {
            public void actionPerformed(ActionEvent e) {
                Preferences.setBoolean(UserDefaults.HUD_SHOWS_PROBABILITIES, false);
                HudController.getInstance().update();
            }
        });
        JRadioButtonMenuItem showProbabilities = new JRadioButtonMenuItem(new AbstractAction(Messages2.getMessage("hud.menu.showprobabilities")) {
            public void actionPerformed(ActionEvent e) {
                Preferences.setBoolean(UserDefaults.HUD_SHOWS_PROBABILITIES, true);
                HudController.getInstance().update();
            }
        });

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(showStatistics);
        buttonGroup.add(showProbabilities);

        // Both selections come from the same preference, so exactly one is ticked; with true,
        // probabilities is selected.
        showStatistics.setSelected(!Preferences.getBoolean(UserDefaults.HUD_SHOWS_PROBABILITIES));
        showProbabilities.setSelected(Preferences.getBoolean(UserDefaults.HUD_SHOWS_PROBABILITIES));

        menu.add(showStatistics);
        menu.add(showProbabilities);

        menu.addSeparator();
        menu.add(createDisabledItem(Messages2.getMessage("hud.menu.herohud")));

        // Enum valueOf throws IllegalArgumentException when the stored string is not a constant
        // name, which would abort building the whole menu.
        HeroStatsPreference setting = HeroStatsPreference.valueOf(Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE));
        ButtonGroup buttonGroup2 = new ButtonGroup();
        // One radio item per enum constant, in declaration order; only the constant equal to the
        // stored one starts selected.
        for (HeroStatsPreference preference : HeroStatsPreference.values()) {
            JRadioButtonMenuItem jcb = new JRadioButtonMenuItem(new HeroStatsAction(preference, (setting == preference)));
            buttonGroup2.add(jcb);
            menu.add(jcb);
        }

        menu.addSeparator();

        // All-time writes false and current-table writes true to the same flag; each starts
        // selected when the stored flag matches its value, e.g. a stored true selects only the
        // current-table item.
        final boolean currentTableOnly = Preferences.getBoolean(UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY);
        final JRadioButtonMenuItem alltimeOpponents = new JRadioButtonMenuItem(new OpponentScopeAction(Messages2.getMessage("hud.menu.alltime"), false, !currentTableOnly));
        final JRadioButtonMenuItem singeTableOpponents = new JRadioButtonMenuItem(new OpponentScopeAction(Messages2.getMessage("hud.menu.currentsessionandtabletournament"), true, currentTableOnly));
        groupRadioButtons(alltimeOpponents, singeTableOpponents);
        menu.add(createDisabledItem(Messages2.getMessage("hud.menu.opponenthud")));
        menu.add(alltimeOpponents);
        menu.add(singeTableOpponents);

        menu.addSeparator();
        menu.add(createColorThresholdMenu());
        menu.add(createIconThresholdMenu());

        menu.addSeparator();
        // Without a panel the layout section falls back to ring games.
        menu.add(createLayoutMenu(hudWindow == null ? TableType.RING_GAMES : hudWindow.getTableType()));
        menu.add(createControlPanelMenu());
        menu.add(new JMenuItem(new OpenPreferencesAction()));

        return menu;
    }

    private JMenuItem createRotateRightItem() {
        return new JMenuItem(new AbstractAction(Messages2.getMessage("preferences.hud.rotate.right")) {
            public void actionPerformed(ActionEvent e) {
                HudController.getInstance().rotateRight(hudWindow.getTableModel());
                HudController.getInstance().update();
            }
        });
    }

    private JMenuItem createRotateLeftItem() {
        return new JMenuItem(new AbstractAction(Messages2.getMessage("preferences.hud.rotate.left")) {
            public void actionPerformed(ActionEvent e) {
                HudController.getInstance().rotateLeft(hudWindow.getTableModel());
                HudController.getInstance().update();
            }
        });
    }

    private JMenu createControlPanelMenu() {
        // As with hero stats, an unknown stored name makes valueOf throw before any item is built.
        final HudControlPanelLocation controlPanelLocation = HudControlPanelLocation.valueOf(Preferences.getString(UserDefaults.HUD_CONTROL_PANEL_LOCATION));
        final JMenu menu = new JMenu(Messages2.getMessage("hud.menu.controlpanellocation"));
        final ButtonGroup group = new ButtonGroup();
        for (final HudControlPanelLocation location : HudControlPanelLocation.values()) {
            // The label uses toString, but the stored value is name(), which valueOf above reads
            // back.
            final JRadioButtonMenuItem controlPanelLocationItem = new JRadioButtonMenuItem(new AbstractAction(location.toString()) {
                public void actionPerformed(ActionEvent e) {
                    Preferences.setString(UserDefaults.HUD_CONTROL_PANEL_LOCATION, location.name());
                    // The location is saved before positionFrame runs, so the panel moves to the
                    // newly chosen spot.
                    hudWindow.positionFrame();
                }
            });
            controlPanelLocationItem.setSelected(controlPanelLocation == location);
            group.add(controlPanelLocationItem);
            menu.add(controlPanelLocationItem);
        }
        return menu;
    }

    private static JMenu createColorThresholdMenu() {
        final JMenu menu = new JMenu(Messages2.getMessage("hud.menu.colorthreshold"));
        menu.add(createDisabledItem(Messages2.getMessage("hud.menu.colorthreshold.description")));
        // Colour threshold spans -1000000 to 200, while the icon threshold below spans 25 to 200.
        menu.add(createThresholdSlider(UserDefaults.COLOR_THRESHOLD, -1000000, 200));
        return menu;
    }

    private static JMenu createIconThresholdMenu() {
        final JMenu menu = new JMenu(Messages2.getMessage("hud.menu.iconthreshold"));
        menu.add(createDisabledItem(Messages2.getMessage("hud.menu.iconthreshold.description")));
        menu.add(createThresholdSlider(UserDefaults.ICON_THRESHOLD, 25, 200));
        return menu;
    }

    /**
     * Clamps the stored value into [min, max] because the JSlider constructor rejects an
     * out-of-range value; e.g. with 25..200 a stored 300 starts at 200 and a stored 10 starts at
     * 25. The clamped value is not saved until the slider moves.
     */
    private static JComponent createThresholdSlider(final UserDefaults preference, final int min, final int max) {
        final int setting = Preferences.getInt(preference);
        final int startingValue;
        if (setting < min)
            startingValue = min;
        else startingValue = Math.min(setting, max);
        final JSlider slider = new JSlider(min, max, startingValue);
        // Ticks are 50 apart with minor marks every 5, labels painted, and the knob snaps to
        // ticks.
        slider.setMajorTickSpacing(50);
        slider.setMinorTickSpacing(5);
        slider.setPaintLabels(true);
        slider.setLocale(Locale.getDefault());
        slider.setPaintTicks(true);
        slider.setSnapToTicks(true);
        slider.addChangeListener(e -> {
            // Writing only once dragging ends stores the final value and triggers a single update
            // instead of one per intermediate position.
            if (!slider.getValueIsAdjusting()) {
                Preferences.setInt(preference, slider.getValue());
                HudController.getInstance().update();
            }
        });
        return slider;
    }

    /**
     * A disabled heading names the table type, then one radio item per loaded configuration
     * follows.
     */
    private static JMenu createLayoutMenu(TableType tableType) {
        final JMenu menu = new JMenu(Messages2.getMessage("hud.menu.layouts"));
        menu.add(createDisabledItem(tableType.toString()));
        final HudConfiguration active = HudConfiguration.getActiveConfiguration(tableType);
        for (final HudConfiguration configuration : HudConfiguration.loadConfigurations(tableType)) {
            // Selection compares by identity, so an item starts ticked only when the loaded
            // instance is the same object the active lookup returns.
            final JRadioButtonMenuItem layoutItem = new JRadioButtonMenuItem(new LayoutAction(tableType, configuration, configuration == active));
            menu.add(layoutItem);
        }
        return menu;
    }

    /**
     * Disabled items serve as section headings that cannot be chosen.
     */
    private static JMenuItem createDisabledItem(final String title) {
        final JMenuItem item = new JMenuItem(title);
        item.setEnabled(false);
        return item;
    }

    /**
     * Puts the given items into one new group so that choosing one deselects the others.
     */
    private static void groupRadioButtons(final JRadioButtonMenuItem... items) {
        final ButtonGroup group = new ButtonGroup();

        for (JRadioButtonMenuItem item : items) {
            group.add(item);
        }
    }

    /**
     * Radio action for opponent statistics scope: it carries a fixed flag and, on activation,
     * stores it and forces a full recalculation instead of a plain update.
     */
    public static class OpponentScopeAction extends AbstractAction {

        private final boolean currentTableOnly;

        public OpponentScopeAction(final String title, final boolean currentTableOnly, final boolean selected) {
            super(title);
            this.currentTableOnly = currentTableOnly;
            // SELECTED_KEY sets the radio item's initial state from the constructor argument.
            this.putValue(AbstractAction.SELECTED_KEY, selected);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Preferences.setBoolean(UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY, currentTableOnly);
            HudController.getInstance().forceRecalculateAndRepaint();

        }
    }

    /**
     * Radio action that makes one layout the active configuration for its table type and then
     * updates the HUD.
     */
    public static class LayoutAction extends AbstractAction {

        private final HudConfiguration layout;
        private final TableType tableType;

        public LayoutAction(final TableType tableType, final HudConfiguration layout, final boolean selected) {
            // The layout's toString supplies the menu label.
            super(layout.toString());
            this.putValue(AbstractAction.SELECTED_KEY, selected);
            this.layout = layout;
            this.tableType = tableType;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            HudConfiguration.setActiveConfiguration(tableType, layout);
            HudController.getInstance().update();
        }
    }

    /**
     * Radio action that stores the chosen hero-stats option by its enum name.
     */
    public static class HeroStatsAction extends AbstractAction {

        private final HeroStatsPreference heroStatsPreference;

        public HeroStatsAction(HeroStatsPreference heroStatsPreference, boolean defaultSetting) {
            super(heroStatsPreference.toString());
            this.heroStatsPreference = heroStatsPreference;
            putValue(SELECTED_KEY, defaultSetting);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Preferences.setString(UserDefaults.HERO_STATS_PREFERENCE, heroStatsPreference.name());
            // Hiding hero stats needs only an update; any other choice forces recalculation and
            // repaint.
            if (heroStatsPreference == HeroStatsPreference.DONT_SHOW) {
                HudController.getInstance().update();
            } else {
                HudController.getInstance().forceRecalculateAndRepaint();
            }
        }
    }

    /**
     * Menu item that opens the general preferences window.
     */
    public static class OpenPreferencesAction extends AbstractAction {

        public OpenPreferencesAction() {
            super(Messages2.getMessage("hud.menu.openhudpreferences"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            PreferencesAction.showGeneralPreferences();
        }
    }

    /**
     * Check-box action bound to one boolean preference: the initial tick comes from that
     * preference, and a change is written back and followed by a HUD update.
     */
    public static class PreferenceToggleAction extends AbstractAction {

        private final UserDefaults preference;

        public PreferenceToggleAction(final String title, final UserDefaults preference) {
            super(title);
            this.preference = preference;
            putValue(AbstractAction.SELECTED_KEY, Preferences.getBoolean(preference));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // By the time this runs, the check box has already toggled and copied its new state
            // into SELECTED_KEY, so the stored value is the new tick.
            Preferences.setBoolean(preference, (Boolean) getValue(AbstractAction.SELECTED_KEY));
            HudController.getInstance().update();
        }
    }
}
