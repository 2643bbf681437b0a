/*
 * Builds one wrapping row of filter controls that all read from and write to a single shared
 * FilterState: saved filters, a customise button, cash and play-money toggles, date range, the
 * optional filter buttons and a refresh button at the end. Each filter button is made by
 * ComponentFactory.createSegmentedButton from a supplier that builds its popup. Checkbox and
 * tristate listeners write each choice into the filter state and keep that popup's "all" entry in
 * step. A change listener on the state runs refreshFilters, which re-syncs the controls that live
 * outside popups. The mode methods enable or disable the stake-level panel or the tournament-only
 * panels.
 */
package com.ixmemex.evlador.gui.filterbar;

import com.ixmemex.evlador.database.HeroGroupResolver;
import com.ixmemex.evlador.database.PokerNetworkRegistry;
import com.ixmemex.evlador.database.PlayerSeenQueue;
import com.ixmemex.evlador.database.ringgame.ChipCache;
import com.ixmemex.evlador.database.tournament.ChipListCache;
import com.ixmemex.evlador.database.tournament.ChipSetCache;
import com.ixmemex.evlador.database.tournament.TournamentRefreshQueue;
import com.ixmemex.evlador.filter.FilterState;
import com.ixmemex.evlador.filter.NamedFilter;
import com.ixmemex.evlador.filter.SavedFilters;
import com.ixmemex.evlador.filter.StatisticCriteria;
import com.ixmemex.evlador.filter.StatisticCriterion;
import com.ixmemex.evlador.filter.TournamentFormat;
import com.ixmemex.evlador.filter.Tristate;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.actions.PlayMoneyFilterAction;
import com.ixmemex.evlador.gui.actions.CashFilterAction;
import com.ixmemex.evlador.gui.actions.WrapFlowLayout;
import com.ixmemex.evlador.gui.actions.RefreshFilterAction;
import com.ixmemex.evlador.gui.components.ColumnMenu;
import com.ixmemex.evlador.gui.components.ColumnPopupMenu;
import com.ixmemex.evlador.gui.components.TristateSelector;
import com.ixmemex.evlador.gui.components.HoverHighlighter;
import com.ixmemex.evlador.gui.components.CheckBoxGroupPanel;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.model.BuyIn;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.model.StakeLevel;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SavedFilter;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.primitives.Booleans;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.TableSize;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Not a component itself: it owns the row returned by getPanel and keeps as fields only the
 * controls that refreshFilters or the mode methods must reach after construction.
 */
public class FilterPanel {

    /**
     * Read once when the class loads, so icons chosen from it do not follow a theme change made
     * later; createCheckBoxRow reads the mode again on every call instead.
     */
    private static final boolean nightView = ThemeManager.getInstance().isNightViewMode();

    /**
     * Threshold for the buy-in, description buy-in and tournament size popups: lists of up to this
     * many entries are shown flat, longer lists are split into numbered submenus of this many
     * entries each.
     */
    public static final int ITEMS_PER_COLUMN = 20;
    /**
     * Items per column handed to ColumnPopupMenu and to multi-column ColumnMenu statistic groups,
     * so long checkbox lists wrap into further columns.
     */
    private static final int ITEMS_PER_MENU_COLUMN = 20;
    /**
     * Holds the FilterState passed to the constructor; every listener in this class writes to it
     * and every popup reads its initial checks from it.
     */
    private final FilterState m;
    /**
     * The wrapping row assembled in the constructor; callers place it through getPanel.
     */
    private final JComponent panel;

    /**
     * Created as a CheckBoxGroupPanel; updateDateRangeChecks casts it back and treats each of its
     * child components as a JCheckBox, so it must keep that type and those children.
     */
    private final JComponent dateRangePanel;
    /**
     * Cash and play-money toggles share one ButtonGroup, so selecting either deselects the other;
     * updateCashButtons keeps them matched to the state's chip type.
     */
    private final JToggleButton cashButton;
    private final JToggleButton playMoneyButton;
    /**
     * Starts hidden; only showCurrencyToggles makes it visible.
     */
    private final JComponent currencyToggles;
    /**
     * Kept as a field so setTournamentFiltersEnabled can enable, disable and set a tooltip on it.
     */
    private final JComponent buyInPanel;
    private final JComponent buyInDescriptionPanel;
    /**
     * Kept so setStakeLevelEnabled can switch it off in tournament mode.
     */
    private final JComponent stakeLevelPanel;
    private final JComponent tournamentSizePanel;
    /**
     * Created even when the constructor's flag keeps it out of the row, so
     * setTournamentFiltersEnabled can always reach it.
     */
    private final JComponent formatPanel;

    /**
     * Shown only while at least one saved filter exists, as decided by
     * updateSavedFiltersVisibility.
     */
    private final JComponent savedFiltersPanel;
    /**
     * Mirrors isStarredOnly on the filter state; updateStarredButton corrects it after outside
     * changes.
     */
    private final JToggleButton starredButton;

    /**
     * When showFormatFilter is false the format button is built but is neither added to the row
     * nor offered to the customiser.
     */
    public FilterPanel(boolean showFormatFilter, FilterState filterState) {
        this.m = filterState;

        // Both toggles must exist before the currency group and selectPlayMoneyIfNeeded use them,
        // which the final field order here guarantees.
        cashButton = createCashButton();
        playMoneyButton = createPlayMoneyButton();

        // The group preselects cash, and selectPlayMoneyIfNeeded then overrides that for a
        // play-money state; with these two calls swapped, the cash default would win.
        currencyToggles = createCurrencyToggleGroup(cashButton, playMoneyButton);
        currencyToggles.setVisible(false);
        selectPlayMoneyIfNeeded(filterState);

        // Date range is always placed in the row and is not part of the customisable items.
        dateRangePanel = createDateRangeMenu();
        CheckBoxGroupPanel tableSizePanel = createTableSizeMenu();
        CheckBoxGroupPanel gameTypePanel = createGameTypeMenu();
        CheckBoxGroupPanel positionPanel = createPositionMenu();
        CheckBoxGroupPanel pokerNetworkPanel = createPokerNetworkMenu();
        starredButton = createStarredButton();
        CheckBoxGroupPanel fastFoldPanel = createFastFoldMenu();
        stakeLevelPanel = createStakeLevelMenu();
        CheckBoxGroupPanel handTypePanel = createHandTypeMenu();
        CheckBoxGroupPanel heroPanel = createHeroMenu();
        CheckBoxGroupPanel statisticsPanel = createStatisticsMenu();
        buyInPanel = createBuyInMenu();
        buyInDescriptionPanel = createBuyInDescriptionMenu();
        tournamentSizePanel = createTournamentSizeMenu();
        formatPanel = createFormatMenu();

        // Visibility is set right away so an empty saved-filter list hides the button before the
        // first state change arrives.
        savedFiltersPanel = createSavedFiltersMenu();
        updateSavedFiltersVisibility();

        // construct FilterItems here

        Set<FilterItem> items = new LinkedHashSet<>();

        // The set is a LinkedHashSet, so insertion order here is the order in which the buttons
        // appear in the row and are passed to the customiser; each item pairs a label, a component
        // and the preference key for its visibility.
        items.add(new FilterItem(Translations.get("filter.tablesize"), tableSizePanel, UserDefaults.FILTER_TABLESIZE_VISIBLE));
        items.add(new FilterItem(Translations.get("filter.gametype"), gameTypePanel, UserDefaults.FILTER_GAMETYPE_VISIBLE));
        items.add(new FilterItem(Translations.get("filter.position"), positionPanel, UserDefaults.FILTER_POSITION_VISIBLE));
        items.add(new FilterItem(Translations.get("filter.pokernetwork"), pokerNetworkPanel, UserDefaults.FILTER_POKERNETWORK_VISIBLE));
        items.add(new FilterItem(Translations.get("filter.starredhands"), starredButton, UserDefaults.FILTER_STARREDHANDS_VISIBLE));
        items.add(new FilterItem(Translations.get("filter.fastfold"), fastFoldPanel, UserDefaults.FILTER_FASTFOLD_VISIBLE));
        items.add(new FilterItem(Translations.get("filter.stakelevel"), stakeLevelPanel, UserDefaults.FILTER_STAKELEVEL_VISIBLE));
        items.add(new FilterItem(Translations.get("filter.handtype"), handTypePanel, UserDefaults.FILTER_HANDTYPE_VISIBLE));
        items.add(new FilterItem(Translations.get("filter.hero"), heroPanel, UserDefaults.FILTER_HERO_VISIBLE));
        items.add(new FilterItem(Translations.get("filter.statistics"), statisticsPanel, UserDefaults.FILTER_STATISTICS_VISIBLE));
        items.add(new FilterItem(Translations.get("filter.buyin"), buyInPanel, UserDefaults.FILTER_BUYIN_VISIBLE));
        items.add(new FilterItem(Translations.get("filter.description.buyin"), buyInDescriptionPanel, UserDefaults.FILTER_DESCRIPTION_BUYIN_VISIBLE));
        items.add(new FilterItem(Translations.get("filter.tournamentsize"), tournamentSizePanel, UserDefaults.FILTER_TOURNAMENTSIZE_VISIBLE));
        // The format item exists only when the constructor's flag asks for it, so its preference
        // key is never read otherwise.
        if (showFormatFilter) {
            items.add(new FilterItem(Translations.get("filter.metadata"), formatPanel, UserDefaults.FILTER_FORMAT_VISIBLE));
        }

        // The customiser receives the same item set whose components are added to the row below,
        // so hiding an item there affects the component shown here.
        JComponent customiseButton = FilterCustomiser.createCustomiseButton(items);

        // Left-aligned wrapping flow with a 5 pixel horizontal gap and no vertical gap.
        WrapFlowLayout wrapFlowLayout = new WrapFlowLayout(FlowLayout.LEFT, 5, 0);
        final JPanel row = new JPanel(wrapFlowLayout);
        // On every resize a revalidate is queued with invokeLater, so the wrap layout lays the row
        // out again after the current resize event has been handled.
        row.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                SwingUtilities.invokeLater(row::revalidate);
            }
        });
        // Fixed order: saved filters, customise button, currency toggles and date range first,
        // then the optional items in set order, then the refresh button last.
        row.add(savedFiltersPanel);
        row.add(customiseButton);
        row.add(currencyToggles);
        row.add(dateRangePanel);
        for (FilterItem filterItem : items) {
            row.add(filterItem.getComponent());
        }
        row.add(createActionButton(filterState));
        // Transparent so the parent's background shows through between the buttons.
        row.setOpaque(false);

        panel = row;

        // Each optional item's starting visibility is the boolean stored under its preference key.
        for (FilterItem i : items) {
            i.getComponent().setVisible(Preferences.getBoolean(i.getDefaults()));
        }

        // The listener ignores its argument; every state change re-syncs the controls outside
        // popups through refreshFilters.
        filterState.addChangeListener(booleanHolder -> refreshFilters());
    }

    /**
     * Called after the currency group preselected cash; the ButtonGroup deselects cash when play
     * money is selected here.
     */
    private void selectPlayMoneyIfNeeded(FilterState filterState) {
        if (filterState.getChipType() == ChipType.PLAY_MONEY) {
            playMoneyButton.setSelected(true);
        }
    }

    /**
     * Re-syncs only the saved-filter button, the currency toggles, the date range checks and the
     * starred button; the other filter popups take their check states from the filter state when
     * their supplier builds them.
     */
    void refreshFilters() {
        updateSavedFiltersVisibility();
        updateCashButtons();
        updateDateRangeChecks();
        updateStarredButton();
    }

    /**
     * Splits the hand types into runs of neighbours in HandType order, so that a chip can show a
     * run as one range.
     */
    static List<List<HandType>> groupHandTypes(List<HandType> handTypes) {
        // Sorting a copy leaves the caller's list in its original order.
        List<HandType> sorted = new ArrayList<>(handTypes);
        sorted.sort(Comparator.comparingInt(HandType::getId));
        // Ascending id order lets one pass find runs: a run continues only while each id is
        // exactly one more than the last.
        List<List<HandType>> groups = new ArrayList<>();
        List<HandType> run = null;
        for (HandType handType : sorted) {
            // A new run starts for the first element and whenever the id is not previous+1; ids 3,
            // 4, 5, 9, 10 give [3,4,5] and [9,10], a repeated id such as 4, 4 gives two runs, and
            // an empty input gives an empty list.
            if (run == null || run.get(run.size() - 1).getId() + 1 != handType.getId()) {
                run = new ArrayList<>();
                groups.add(run);
            }
            run.add(handType);
        }
        return groups;
    }

    /** "AKs" for one hand type, "AKs-AJo" for a run. */
    static String describeHandTypeGroup(List<HandType> group) {
        // The group must not be empty: get(0) on an empty list throws IndexOutOfBoundsException.
        if (group.size() == 1) {
            return group.get(0).toString();
        }
        // Only the ends of a run are printed, using each hand type's toString.
        return group.get(0) + "-" + group.get(group.size() - 1);
    }

    /**
     * Reads the saved-filter list each time, so it reflects additions and removals made anywhere.
     */
    private void updateSavedFiltersVisibility() {
        List<NamedFilter> filters = SavedFilters.getInstance().getFilters();
        savedFiltersPanel.setVisible(!filters.isEmpty());
    }

    /**
     * Writes only when the button and the state disagree; setSelected fires no ActionEvent, so the
     * button's own listener is not run again.
     */
    private void updateStarredButton() {
        boolean selected = starredButton.isSelected();
        boolean modelValue = m.isStarredOnly();
        if (selected != modelValue) {
            starredButton.setSelected(modelValue);
        }
    }

    /**
     * Selects exactly the checkbox whose text equals the current range's text and clears all
     * others.
     */
    private void updateDateRangeChecks() {
        CheckBoxGroupPanel dateRangeCheckBoxGroupPanel = (CheckBoxGroupPanel) dateRangePanel;
        Component[] components = dateRangeCheckBoxGroupPanel.getComponents();
        DateRange dateRange = m.getDateRange();
        // A null range in the state is shown as DateRange.MAX.
        if (dateRange == null) {
            dateRange = DateRange.MAX;
        }
        for (Component component : components) {
            JCheckBox jCheckBox = (JCheckBox) component;
            jCheckBox.setSelected(jCheckBox.getText().equals(dateRange.getText()));
        }
    }

    /**
     * Chip type CASH selects the cash toggle; any other chip type selects play money. Both toggles
     * are written only when the cash toggle disagrees with the state, and setSelected fires no
     * ActionEvent, so the toggles' actions are not triggered.
     */
    private void updateCashButtons() {
        boolean selected = cashButton.isSelected();
        boolean v = m.getChipType() == ChipType.CASH;
        if (selected != v) {
            cashButton.setSelected(v);
            playMoneyButton.setSelected(!v);
        }
    }

    /**
     * Popup with an "all formats" item followed by one true/false/any row per TournamentFormat, in
     * enum declaration order.
     */
    @NotNull
    private CheckBoxGroupPanel createFormatMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.metadata"), () -> {
            final JPopupMenu popupMenu = new JPopupMenu();
            ThemeManager.getInstance().applyTheme(popupMenu);

            // Each row gets this item so that setting a format unchecks it and clearing the last
            // format checks it again.
            JCheckBoxMenuItem allFormats = createAllFormatsItem(m);
            popupMenu.add(allFormats);
            popupMenu.addSeparator();

            for (TournamentFormat f : EnumSet.allOf(TournamentFormat.class)) {
                JComponent row = createFormatRow(m, f, allFormats);
                ThemeManager.getInstance().applyTheme(row);
                popupMenu.add(row);
            }

            // Font is applied after every row is added so all of them get it.
            WindowHelper.applyMenuFont(popupMenu);
            return popupMenu;
        });
    }


    public JComponent getPanel() {
        return panel;
    }

    /**
     * Returns the same state instance the constructor received, not a copy.
     */
    public FilterState getFilterState() {
        return m;
    }

    /**
     * Starts selected when the state is starred-only; the unselected icon comes from the
     * class-load night-view flag, the selected icon is the same in both modes.
     */
    private JToggleButton createStarredButton() {
        Icon selectedIcon = Icons.createIcon("filter_star_selected.png");
        Icon unselectedIcon = Icons.createIcon(nightView ? "filter_star_unselected_nightview.png" : "filter_star_unselected.png");
        JToggleButton starredButton = new JToggleButton(unselectedIcon, m.isStarredOnly());
        ThemeManager.getInstance().applyTheme(starredButton);
        starredButton.setSelectedIcon(selectedIcon);
        // Writes the button's new selection straight to the state, equal to
        // setStarredOnly(isSelected()).
        starredButton.addActionListener(e -> {
            if (starredButton.isSelected()) {
                m.setStarredOnly(true);
            } else {
                m.setStarredOnly(false);
            }
        });
        // Client properties read by the macOS Aqua look and feel for a small single-segment
        // button; set unconditionally here, unlike on the currency toggles.
        starredButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        starredButton.putClientProperty("JButton.segmentPosition", "only");
        starredButton.putClientProperty("JComponent.sizeVariant", "small");
        // Not focusable, so clicking it does not take keyboard focus.
        starredButton.setFocusable(false);
        return starredButton;
    }

    /**
     * One tristate row sets fast fold to TRUE, FALSE or ANY; the index passed to the selector
     * marks the current choice.
     */
    private CheckBoxGroupPanel createFastFoldMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.fastfold"), () -> {
            JPopupMenu popupMenu = new JPopupMenu();

            AbstractAction actionTrue = new AbstractAction(Translations.get("filter.advanced.istrue")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    m.setFastFold(Tristate.TRUE);
                }
            };

            AbstractAction isFalse = new AbstractAction(Translations.get("filter.advanced.isfalse")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    m.setFastFold(Tristate.FALSE);
                }
            };

            AbstractAction actionAny = new AbstractAction(Translations.get("filter.advanced.isany")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    m.setFastFold(Tristate.ANY);
                }
            };

            // TRUE maps to 0 and FALSE to 1, matching the order the actions are passed in; ANY and
            // any other value, null included, map to 2.
            final Tristate currentValue = m.getFastFold();
            final int currentIndex;
            if (currentValue == Tristate.TRUE) {
                currentIndex = 0;
            } else if (currentValue == Tristate.FALSE) {
                currentIndex = 1;
            } else {
                currentIndex = 2;
            }

            // The selector's own label is empty here.
            final TristateSelector row = new TristateSelector("", actionTrue, isFalse, actionAny, currentIndex);
            popupMenu.add(row);
            return popupMenu;
        });
    }

    /**
     * Popup holds the "no statistics filter" item, optionally the match-all/match-any choice, then
     * one submenu per statistic group from StatisticCriteria.
     */
    private CheckBoxGroupPanel createStatisticsMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.statistics"), () -> {
            final JPopupMenu popupMenu = new JPopupMenu();
            ThemeManager.getInstance().applyTheme(popupMenu);

            // This item is passed to every statistic row below so each row can check or uncheck
            // it.
            JCheckBoxMenuItem noStatisticsFilterItem = createNoStatisticsItem(m);
            ThemeManager.getInstance().applyTheme(noStatisticsFilterItem);
            popupMenu.add(noStatisticsFilterItem);
            popupMenu.addSeparator();

            // The shown flag goes in as showIfPlural: when false the choice still appears if the
            // state already uses ANY.
            addStatisticCombinationItems(popupMenu, m, StatisticCriteria.isCombinationChoiceShown());

            for (StatisticCriteria.StatisticGroup g : StatisticCriteria.getGroups()) {
                JMenu menu = createStatisticGroupMenu(g, m, noStatisticsFilterItem);
                popupMenu.add(menu);
            }
            WindowHelper.applyMenuFont(popupMenu);
            return popupMenu;
        });
    }

    /**
     * Table size popup: an "all" box checked when no table size filter exists, then one box per
     * TableSize except UNKNOWN.
     */
    @NotNull
    private CheckBoxGroupPanel createTableSizeMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.tablesize"), () -> {
            final EnumSet<TableSize> values = EnumSet.allOf(TableSize.class);
            values.remove(TableSize.UNKNOWN);

            final List<JCheckBox> tableSizeCheckBoxes = new ArrayList<>();

            // Clicking "all" clears the state's table sizes and unchecks every size box.
            final JCheckBox element = new JCheckBox(Translations.get("filter.tablesize.alltablesizes"), !m.hasTableSizeFilter());
            ThemeManager.getInstance().applyTheme(element);
            element.addActionListener(e -> {
                m.clearTableSizes();
                for (JCheckBox tableSizeCheckBox : tableSizeCheckBoxes) {
                    tableSizeCheckBox.setSelected(false);
                }
            });
            WindowHelper.styleComponent(element);

            for (final TableSize s : values) {
                final JCheckBox checkBox = new JCheckBox(s.toString(), m.includes(s));
                ThemeManager.getInstance().applyTheme(checkBox);
                // A plain check adds the size, an uncheck removes it; checking with Alt+Shift or
                // Meta held first clears the state and all other boxes, so with A and B checked a
                // Meta-click on C leaves only C. The "all" box then shows whether any size filter
                // remains.
                checkBox.addActionListener(e -> {
                    if (checkBox.isSelected()) {
                        if (isAltShiftDown(e) || isMetaDown(e)) {
                            m.clearTableSizes();
                            for (JCheckBox tableSizeCheckBox : tableSizeCheckBoxes) {
                                if (tableSizeCheckBox != checkBox) {
                                    tableSizeCheckBox.setSelected(false);
                                }
                            }
                        }
                        m.include(s);
                    } else {
                        m.exclude(s);
                    }
                    element.setSelected(!m.hasTableSizeFilter());
                });
                WindowHelper.styleComponent(checkBox);
                // The list is filled during this loop, but listeners read it only when clicked, so
                // each listener sees every box.
                tableSizeCheckBoxes.add(checkBox);
            }
            // Shared builder adds the "all" row, a separator and one row per box in a multi-column
            // popup.
            return createCheckBoxMenu(element, tableSizeCheckBoxes);
        });
    }

    /**
     * Both Shift and Alt must be held; either one alone returns false.
     */
    private static boolean isAltShiftDown(ActionEvent e) {
        boolean shiftDown = (e.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
        boolean altDown = (e.getModifiers() & ActionEvent.ALT_MASK) != 0;
        return shiftDown && altDown;
    }

    /**
     * Meta is the Command key on macOS; either this or Alt+Shift switches a checkbox click to
     * exclusive selection.
     */
    private static boolean isMetaDown(ActionEvent e) {
        return (e.getModifiers() & ActionEvent.META_MASK) != 0;
    }

    /**
     * Same pattern as table size, over every GameType with none removed.
     */
    @NotNull
    private CheckBoxGroupPanel createGameTypeMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.gametype"), () -> {
            final EnumSet<GameType> values = EnumSet.allOf(GameType.class);

            final List<JCheckBox> gameTypeCheckBoxes = new ArrayList<>();
            final JCheckBox element = new JCheckBox(Translations.get("filter.gametype.allgametypes"), !m.hasGameTypeFilter());
            ThemeManager.getInstance().applyTheme(element);
            element.addActionListener(e -> {
                m.clearGameTypes();
                for (JCheckBox gameTypeCheckBox : gameTypeCheckBoxes) {
                    gameTypeCheckBox.setSelected(false);
                }
            });
            ThemeManager.getInstance().applyTheme(element);
            WindowHelper.styleComponent(element);

            for (final GameType s : values) {
                final JCheckBox checkBox = new JCheckBox(s.toString(), m.includes(s));
                ThemeManager.getInstance().applyTheme(checkBox);
                checkBox.addActionListener(e -> {
                    if (checkBox.isSelected()) {
                        if (isAltShiftDown(e) || isMetaDown(e)) {
                            m.clearGameTypes();
                            for (JCheckBox gameTypeCheckBox : gameTypeCheckBoxes) {
                                if (gameTypeCheckBox != checkBox) {
                                    gameTypeCheckBox.setSelected(false);
                                }
                            }
                        }
                        m.include(s);
                    } else {
                        m.exclude(s);
                    }
                    element.setSelected(!m.hasGameTypeFilter());
                });
                WindowHelper.styleComponent(checkBox);
                gameTypeCheckBoxes.add(checkBox);
            }
            return createCheckBoxMenu(element, gameTypeCheckBoxes);
        });
    }

    /**
     * One row per saved filter, in list order: the name, glue, then a remove button. Releasing the
     * mouse on the name or the row loads that filter and closes the popup.
     */
    @NotNull
    private CheckBoxGroupPanel createSavedFiltersMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.savedfilters"), () -> {
            final JPopupMenu menu = new JPopupMenu();
            for (final NamedFilter filter : SavedFilters.getInstance().getFilters()) {
                JLabel label = new JLabel(filter.getName());
                // The remove button hides the popup before asking, so the confirmation dialog is
                // not shown over an open menu.
                JButton button = WindowHelper.createFlatButton(new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        menu.setVisible(false);
                        confirmRemoveFilter(e, filter);
                    }
                }, Icons.cancelIcon, Icons.cancelPressedIcon);
                button.setRolloverIcon(Icons.cancelRolloverIcon);

                ThemeManager.getInstance().applyTheme(label);
                ThemeManager.getInstance().applyTheme(button);
                WindowHelper.styleComponent(label);

                // Ten pixel gaps on both sides, glue between name and button, and two pixels of
                // vertical padding.
                Box b = BoxBuilder.create().
                        opaque(true).gap(10).
                        add(label).gap(10).glue().
                        add(button).gap(10).
                        border(BorderFactory.createEmptyBorder(2, 0, 2, 0)).
                        build();

                // Reacts on mouse release; the same adapter is attached to both the label and the
                // row box.
                MouseAdapter selectFilter = new MouseAdapter() {
                    @Override
                    public void mouseReleased(MouseEvent e) {
                        m.loadFilter(filter);
                        menu.setVisible(false);
                    }
                };
                label.addMouseListener(selectFilter);
                b.addMouseListener(selectFilter);

                // One HoverHighlighter instance receives enter and exit events from the row, the
                // label and the button.
                HoverHighlighter hoverHighlighter = new HoverHighlighter(b, label, button);
                b.addMouseListener(hoverHighlighter);
                label.addMouseListener(hoverHighlighter);
                button.addMouseListener(hoverHighlighter);

                menu.add(b);
            }
            return menu;
        });
    }

    /**
     * Removes a saved filter only after the user confirms; declining returns with nothing changed.
     */
    private void confirmRemoveFilter(ActionEvent e, NamedFilter filter) {
        // The dialog's parent window is found from the event source, which is cast to JComponent
        // and is the remove button here.
        Window window = SwingUtilities.getWindowAncestor((JComponent) e.getSource());
        String message = Translations.get("filter.removefilter.message", filter.getName());
        String remove = Translations.get("filter.removefilter.remove");
        if (!MessageDialogs.confirmQuestion(window, message, "", remove, Translations.get("button.cancel"))) {
            return;
        }

        // After removal the state is notified; refreshFilters, when it runs, hides the
        // saved-filter button once the list is empty.
        SavedFilters.getInstance().remove(filter);
        m.notifyChanged(false);
    }

    /**
     * Same pattern as table size, over every Position except NULL.
     */
    @NotNull
    private CheckBoxGroupPanel createPositionMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.position"), () -> {
            final EnumSet<Position> values = EnumSet.allOf(Position.class);
            values.remove(Position.NULL);

            final List<JCheckBox> positionCheckBoxes = new ArrayList<>();

            final JCheckBox element = new JCheckBox(Translations.get("filter.position.allpositions"), !m.hasPositionFilter());
            ThemeManager.getInstance().applyTheme(element);
            element.addActionListener(e -> {
                m.clearPositions();
                for (JCheckBox positionCheckBox : positionCheckBoxes) {
                    positionCheckBox.setSelected(false);
                }
            });
            WindowHelper.styleComponent(element);

            for (final Position s : values) {
                final JCheckBox checkBox = new JCheckBox(s.toString(), m.includes(s));
                ThemeManager.getInstance().applyTheme(checkBox);
                checkBox.addActionListener(e -> {
                    if (checkBox.isSelected()) {
                        if (isAltShiftDown(e) || isMetaDown(e)) {
                            m.clearPositions();
                            for (JCheckBox positionCheckBox : positionCheckBoxes) {
                                if (positionCheckBox != checkBox) {
                                    positionCheckBox.setSelected(false);
                                }
                            }
                        }
                        m.include(s);
                    } else {
                        m.exclude(s);
                    }
                    element.setSelected(!m.hasPositionFilter());
                });
                WindowHelper.styleComponent(checkBox);
                positionCheckBoxes.add(checkBox);
            }
            return createCheckBoxMenu(element, positionCheckBoxes);
        });
    }

    /**
     * Networks come from the registry and are split into an open and a closed section; each
     * section lists only networks present in the registry and is sorted by the networks' natural
     * order.
     */
    private CheckBoxGroupPanel createPokerNetworkMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.pokernetwork"), () -> {
            List<PokerNetwork> pokerNetworks = PokerNetworkRegistry.getInstance().getNetworks();
            Collection<PokerNetwork> openPokerNetworks = intersectNetworks(pokerNetworks, PokerNetwork.getOpenPokerNetworks());
            Collection<PokerNetwork> closedPokerNetworks = intersectNetworks(pokerNetworks, PokerNetwork.getClosedPokerNetworks());

            List<JCheckBox> pokerNetworkCheckBoxes = new ArrayList<>();

            JCheckBox allPokerNetworksCheckBox = new JCheckBox(Translations.get("filter.pokernetwork.allpokernetworks"), !m.hasPokerNetworkFilter());
            ThemeManager.getInstance().applyTheme(allPokerNetworksCheckBox);
            allPokerNetworksCheckBox.addActionListener(e -> {
                m.clearPokerNetworks();
                for (JCheckBox pokerNetworkCheckBox : pokerNetworkCheckBoxes) {
                    pokerNetworkCheckBox.setSelected(false);
                }
            });
            WindowHelper.styleComponent(allPokerNetworksCheckBox);

            // A plain JPopupMenu, so this list is not split into columns like the other checkbox
            // menus.
            final JPopupMenu menu = new JPopupMenu();
            menu.add(createCheckBoxRow(allPokerNetworksCheckBox));
            // A section and its separator are added only when it has networks, so empty sections
            // leave no stray separator.
            if (!openPokerNetworks.isEmpty()) {
                menu.addSeparator();
                for (PokerNetwork pokerNetwork : openPokerNetworks) {
                    JCheckBox pokerNetworkCheckBox = createNetworkCheckBox(m, allPokerNetworksCheckBox, pokerNetwork, pokerNetworkCheckBoxes);
                    ThemeManager.getInstance().applyTheme(pokerNetworkCheckBox);
                    pokerNetworkCheckBoxes.add(pokerNetworkCheckBox);
                    menu.add(createCheckBoxRow(pokerNetworkCheckBox));
                }
            }
            if (!closedPokerNetworks.isEmpty()) {
                menu.addSeparator();
                for (PokerNetwork pokerNetwork : closedPokerNetworks) {
                    JCheckBox pokerNetworkCheckBox = createNetworkCheckBox(m, allPokerNetworksCheckBox, pokerNetwork, pokerNetworkCheckBoxes);
                    ThemeManager.getInstance().applyTheme(pokerNetworkCheckBox);
                    pokerNetworkCheckBoxes.add(pokerNetworkCheckBox);
                    menu.add(createCheckBoxRow(pokerNetworkCheckBox));
                }
            }
            return menu;
        });
    }

    /**
     * Keeps each network of the second argument that also appears in the first; the TreeSet drops
     * duplicates and sorts by PokerNetwork's natural ordering. Each contains check scans the list.
     */
    @NotNull
    private Collection<PokerNetwork> intersectNetworks(List<PokerNetwork> pokerNetworks, List<PokerNetwork> openPokerNetworks) {
        Set<PokerNetwork> result = new TreeSet<>();

        for (PokerNetwork network : openPokerNetworks) {
            if (pokerNetworks.contains(network)) {
                result.add(network);
            }
        }

        return result;
    }

    /**
     * The shared list is filled by the caller after this returns; the listener reads it only on
     * click, so exclusive selection still reaches every box.
     */
    @NotNull
    private JCheckBox createNetworkCheckBox(FilterState m, JCheckBox allPokerNetworksCheckBox, PokerNetwork pokerNetwork, List<JCheckBox> pokerNetworkCheckBoxes) {
        String closedInfo = Translations.get("filter.pokerroom.closed");
        // Closed networks get the translated closed note appended after a space.
        String text = pokerNetwork.getText() + (pokerNetwork.isClosed() ? " " + closedInfo : "");
        JCheckBox pokerNetworkCheckBox = new JCheckBox(text, m.includes(pokerNetwork));
        ThemeManager.getInstance().applyTheme(pokerNetworkCheckBox);
        // Same include/exclude and Alt+Shift or Meta exclusive logic as the other checkbox menus,
        // then the "all networks" box is synced.
        pokerNetworkCheckBox.addActionListener(e -> {
            if (pokerNetworkCheckBox.isSelected()) {
                if (isAltShiftDown(e) || isMetaDown(e)) {
                    m.clearPokerNetworks();
                    for (JCheckBox pokerRoomCheckBox : pokerNetworkCheckBoxes) {
                        if (pokerRoomCheckBox != pokerNetworkCheckBox) {
                            pokerRoomCheckBox.setSelected(false);
                        }
                    }
                }
                m.include(pokerNetwork);
            } else {
                m.exclude(pokerNetwork);
            }
            allPokerNetworksCheckBox.setSelected(!m.hasPokerNetworkFilter());
        });
        WindowHelper.styleComponent(pokerNetworkCheckBox);
        return pokerNetworkCheckBox;
    }

    /**
     * Stake levels come from ChipCache for the state's chip type at build time, so the list
     * depends on cash or play money.
     */
    @NotNull
    private CheckBoxGroupPanel createStakeLevelMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.stakelevel"), () -> {
            final ImmutableList<StakeLevel> values = ChipCache.getInstance().getChips(m.getChipType());

            final List<JCheckBox> stakeLevelCheckBoxes = new ArrayList<>();
            final JCheckBox element = new JCheckBox(Translations.get("filter.stakelevel.allstakelevels"), !m.hasStakeLevelFilter());
            ThemeManager.getInstance().applyTheme(element);
            element.addActionListener(e -> {
                m.clearStakeLevels();
                for (JCheckBox stakeLevelCheckBox : stakeLevelCheckBoxes) {
                    stakeLevelCheckBox.setSelected(false);
                }
            });
            WindowHelper.styleComponent(element);

            for (final StakeLevel s : values) {
                String stakeText = s.toString();
                // In play-money mode each label gets the play-money chip type appended in
                // parentheses.
                if (m.getChipType() == ChipType.PLAY_MONEY) {
                    stakeText = stakeText + " (" + ChipType.PLAY_MONEY + ")";
                }
                final JCheckBox checkBox = new JCheckBox(stakeText, m.includes(s));
                ThemeManager.getInstance().applyTheme(checkBox);
                checkBox.addActionListener(e -> {
                    if (checkBox.isSelected()) {
                        if (isAltShiftDown(e) || isMetaDown(e)) {
                            m.clearStakeLevels();
                            for (JCheckBox stakeLevelCheckBox : stakeLevelCheckBoxes) {
                                if (stakeLevelCheckBox != checkBox) {
                                    stakeLevelCheckBox.setSelected(false);
                                }
                            }
                        }
                        m.include(s);
                    } else {
                        m.exclude(s);
                    }
                    element.setSelected(!m.hasStakeLevelFilter());
                });
                WindowHelper.styleComponent(checkBox);
                stakeLevelCheckBoxes.add(checkBox);
            }
            return createCheckBoxMenu(element, stakeLevelCheckBoxes);
        });
    }

    /**
     * Every HandTypeCategory except ALL_HAND_TYPES, plus a final "custom" box.
     */
    @NotNull
    private CheckBoxGroupPanel createHandTypeMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.handtype"), () -> {
            final EnumSet<HandTypeCategory> values = EnumSet.allOf(HandTypeCategory.class);
            values.remove(HandTypeCategory.ALL_HAND_TYPES);

            final List<JCheckBox> handTypeCheckBoxes = new ArrayList<>();

            final JCheckBox element = new JCheckBox(Translations.get("filter.handtype.allhandtypes"), !m.hasHandTypeFilter());
            ThemeManager.getInstance().applyTheme(element);
            element.addActionListener(e -> {
                m.clearHandTypes();
                for (JCheckBox handTypeCheckBox : handTypeCheckBoxes) {
                    handTypeCheckBox.setSelected(false);
                }
            });
            WindowHelper.styleComponent(element);

            for (final HandTypeCategory s : values) {
                final JCheckBox checkBox = new JCheckBox(s.toString(), m.includes(s));
                ThemeManager.getInstance().applyTheme(checkBox);
                checkBox.addActionListener(e -> {
                    if (checkBox.isSelected()) {
                        if (isAltShiftDown(e) || isMetaDown(e)) {
                            m.clearHandTypes();
                            for (JCheckBox handTypeCheckBox : handTypeCheckBoxes) {
                                if (handTypeCheckBox != checkBox) {
                                    handTypeCheckBox.setSelected(false);
                                }
                            }
                        }
                        m.include(s);
                    } else {
                        m.exclude(s);
                    }
                    element.setSelected(!m.hasHandTypeFilter());
                });
                handTypeCheckBoxes.add(checkBox);
            }

            // Starts unchecked whatever the state holds.
            final JCheckBox customHandType = new JCheckBox(Translations.get("filter.range.custom"), false);
            ThemeManager.getInstance().applyTheme(customHandType);
            WindowHelper.styleComponent(customHandType);
            // Checking "custom" clears hand types and every other box, then runs a
            // HandTypeActionListener on the same event; unchecking it changes nothing in the
            // state.
            customHandType.addActionListener(e -> {
                if (customHandType.isSelected()) {
                    m.clearHandTypes();
                    for (JCheckBox handTypeCheckBox : handTypeCheckBoxes) {
                        if (handTypeCheckBox != customHandType) {
                            handTypeCheckBox.setSelected(false);
                        }
                    }
                    new HandTypeActionListener(m).actionPerformed(e);
                }
            });
            // Being in the list lets the "all" box and exclusive clicks uncheck "custom" too.
            handTypeCheckBoxes.add(customHandType);
            return createCheckBoxMenu(element, handTypeCheckBoxes);
        });
    }

    /**
     * Heroes are loaded sorted, merged into player groups, and each group gets one box; a group
     * counts as checked when any of its members is included.
     */
    @NotNull
    private CheckBoxGroupPanel createHeroMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.hero"), () -> {
            List<SeatedPlayer> loadedHeroes = loadHeroes();

            final List<JCheckBox> heroCheckBoxes = new ArrayList<>();

            final JCheckBox element = new JCheckBox(Translations.get("filter.hero.allheroes"), !m.hasHeroFilter());
            ThemeManager.getInstance().applyTheme(element);
            element.addActionListener(e -> {
                m.clearHeroes();
                for (JCheckBox heroCheckBox : heroCheckBoxes) {
                    heroCheckBox.setSelected(false);
                }
            });
            WindowHelper.styleComponent(element);

            for (final List<SeatedPlayer> group : groupHeroesByPlayer(loadedHeroes)) {
                // The label lists every member joined by " + ".
                final JCheckBox checkBox = new JCheckBox(joinHeroNames(group), group.stream().anyMatch(m::includes));
                ThemeManager.getInstance().applyTheme(checkBox);
                checkBox.addActionListener(e -> {
                    if (checkBox.isSelected()) {
                        if (isAltShiftDown(e) || isMetaDown(e)) {
                            m.clearHeroes();
                            for (JCheckBox heroCheckBox : heroCheckBoxes) {
                                if (heroCheckBox != checkBox) {
                                    heroCheckBox.setSelected(false);
                                }
                            }
                        }
                        // Checking includes every member of the group and unchecking excludes
                        // every member, so a group acts as one hero.
                        group.forEach(m::include);
                    } else {
                        group.forEach(m::exclude);
                    }
                    element.setSelected(!m.hasHeroFilter());
                });
                WindowHelper.styleComponent(checkBox);
                heroCheckBoxes.add(checkBox);
            }

            return createCheckBoxMenu(element, heroCheckBoxes);
        });
    }

    /**
     * Single-choice list of saved SharkScope filters under a "none" box that starts checked.
     * Choosing one unchecks "none" and every other filter; unchecking it checks "none" again.
     * These listeners change only the checkboxes and write nothing to the filter state.
     */
    private CheckBoxGroupPanel createSharkscopeMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("sharkscopefilters.title"), () -> {
            List<JCheckBox> sharkscopeCheckBoxes = new ArrayList<>();
            // The filters are copied into an array before the boxes are built.
            SavedFilter[] filters = Lists.newArrayList(SharkScopeController.getInstance().getFilters()).toArray(new SavedFilter[0]);

            final JCheckBox element = new JCheckBox(Translations.get("sharkscopefilter.none"), true);
            ThemeManager.getInstance().applyTheme(element);
            element.addActionListener(e -> {
                for (JCheckBox handTypeCheckBox : sharkscopeCheckBoxes) {
                    handTypeCheckBox.setSelected(false);
                }
            });
            WindowHelper.styleComponent(element);

            for (final SavedFilter filter : filters) {
                final JCheckBox checkBox = new JCheckBox(filter.getName() + ": " + filter.getDescription(), false);
                ThemeManager.getInstance().applyTheme(checkBox);
                checkBox.addActionListener(e -> {
                    if (checkBox.isSelected()) {
                        element.setSelected(false);
                        for (JCheckBox handTypeCheckBox : sharkscopeCheckBoxes) {
                            if (handTypeCheckBox != checkBox) {
                                handTypeCheckBox.setSelected(false);
                            }
                        }
                    } else {
                        element.setSelected(true);
                    }
                });
                WindowHelper.styleComponent(checkBox);
                sharkscopeCheckBoxes.add(checkBox);
            }
            return createCheckBoxMenu(element, sharkscopeCheckBoxes);
        });
    }

    /**
     * Groups heroes by player; groups keep the order in which their first hero appears, so a
     * sorted input gives sorted groups.
     */
    static List<List<SeatedPlayer>> groupHeroesByPlayer(List<SeatedPlayer> heroes) {
        Map<Integer, List<SeatedPlayer>> groups = new LinkedHashMap<>();
        for (SeatedPlayer hero : heroes) {
            // The key is the cached group key when lookup by seat finds an entry, else the hero's
            // own seat; seats 4 and 7 both resolving to key 4 and seat 9 uncached give
            // [[4,7],[9]].
            HeroGroupResolver.CachedPlayer cached = HeroGroupResolver.lookup(hero.getSeat());
            int seedSeat = (cached == null) ? hero.getSeat() : cached.getGroupKey();
            // A hero with no cached entry whose seat equals another hero's group key joins that
            // group.
            groups.computeIfAbsent(seedSeat, k -> new ArrayList<>()).add(hero);
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * Members are written with toString and joined by " + "; an empty group gives an empty string.
     */
    static String joinHeroNames(List<SeatedPlayer> group) {
        List<String> names = new ArrayList<>();
        for (SeatedPlayer hero : group) {
            names.add(hero.toString());
        }
        return String.join(" + ", names);
    }

    /**
     * Sorts a snapshot of seen players: open networks before closed, since false orders before
     * true, then by network order, then by name using the default-locale Collator.
     */
    private List<SeatedPlayer> loadHeroes() {
        return PlayerSeenQueue.getInstance().snapshot().stream().sorted((player1, player2) -> {
            PokerNetwork network1 = player1.getPokerNetwork();
            PokerNetwork network2 = player2.getPokerNetwork();

            // Each player must have a non-null network, or this comparison throws a
            // NullPointerException.
            int closedBooleanCompare = Booleans.compare(network1.isClosed(), network2.isClosed());
            if (closedBooleanCompare != 0) {
                return closedBooleanCompare;
            }

            int networkCompareTo = network1.compareTo(network2);
            if (networkCompareTo != 0) {
                return networkCompareTo;
            }

            return Collator.getInstance().compare(player1.getName(), player2.getName());
        }).collect(Collectors.toList());
    }

    /**
     * A null "all" box omits that row and its separator; the date range menu uses this.
     */
    @NotNull
    private JPopupMenu createCheckBoxMenu(final JCheckBox allCheckBox, List<JCheckBox> checkBoxes) {
        ColumnPopupMenu menu = new ColumnPopupMenu();
        // Columns wrap after twenty rows.
        menu.setItemsPerColumn(ITEMS_PER_MENU_COLUMN);
        if (allCheckBox != null) {
            menu.add(createCheckBoxRow(allCheckBox));
            menu.addSeparator();
        }
        for (JCheckBox checkBox : checkBoxes) {
            menu.add(createCheckBoxRow(checkBox));
        }
        return menu;
    }

    /**
     * Buy-ins come from ChipListCache for the state's chip type; the popup holds "all", "unknown",
     * then the buy-ins flat or in numbered submenus.
     */
    private CheckBoxGroupPanel createBuyInMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.buyin"), () -> {
            final List<BuyIn> values = ChipListCache.getInstance().getChips(m.getChipType());

            JPopupMenu popup = new JPopupMenu();

            final JCheckBox allBuyInsElement = new JCheckBox(Translations.get("filter.buyin.allbuyins"), !m.hasBuyInFilter());
            ThemeManager.getInstance().applyTheme(allBuyInsElement);
            WindowHelper.styleComponent(allBuyInsElement);
            popup.add(createCheckBoxRow(allBuyInsElement));
            popup.addSeparator();

            // "Unknown" is checked when the state already includes BuyIn.UNKNOWN.
            final JCheckBox unknown = new JCheckBox(Translations.get("filter.buyin.unknown"), m.includes(BuyIn.UNKNOWN));
            ThemeManager.getInstance().applyTheme(unknown);
            WindowHelper.styleComponent(unknown);
            popup.add(createCheckBoxRow(unknown));
            popup.addSeparator();

            final List<JCheckBox> buyInCheckBoxes = new ArrayList<>();
            // Up to twenty buy-ins go straight into the popup without submenus.
            if (values.size() <= ITEMS_PER_COLUMN) {
                for (BuyIn buyIn : values) {
                    JCheckBox checkBox = createBuyInCheckBox(m, buyIn, m.includes(buyIn), allBuyInsElement, unknown, buyInCheckBoxes);
                    ThemeManager.getInstance().applyTheme(checkBox);
                    buyInCheckBoxes.add(checkBox);
                    WindowHelper.styleComponent(checkBox);
                    popup.add(createCheckBoxRow(checkBox));
                }
            } else {
                // Integer division plus one: 45 buy-ins give 3 submenus holding 20, 20 and 5.
                int columns = values.size() / ITEMS_PER_COLUMN + 1;
                for (int i = 1; i <= columns; i++) {
                    JMenu menu = new JMenu(Translations.get("filter.buyin.group", i));
                    // Submenu i covers indexes (i-1)*20 up to but not including i*20, capped at
                    // the list size; for i = 3 and 45 entries that is 40 to 44.
                    for (int j = i * ITEMS_PER_COLUMN - ITEMS_PER_COLUMN; j < i * ITEMS_PER_COLUMN && j < values.size(); j++) {
                        BuyIn buyIn = values.get(j);
                        JCheckBox checkBox = createBuyInCheckBox(m, buyIn, m.includes(buyIn), allBuyInsElement, unknown, buyInCheckBoxes);
                        ThemeManager.getInstance().applyTheme(checkBox);
                        buyInCheckBoxes.add(checkBox);
                        WindowHelper.styleComponent(checkBox);
                        menu.add(createCheckBoxRow(checkBox));
                    }
                    WindowHelper.styleComponent(menu);
                    popup.add(menu);
                }
            }

            // Registered after every box exists; it clears the buy-ins, "unknown" and every buy-in
            // box.
            allBuyInsElement.addActionListener(e -> {
                m.clearBuyIns();
                unknown.setSelected(false);
                for (JCheckBox buyInCheckBox : buyInCheckBoxes) {
                    buyInCheckBox.setSelected(false);
                }
            });

            // Choosing "unknown" replaces any selected buy-ins instead of adding to them.
            // Unchecking it removes only UNKNOWN.
            unknown.addActionListener(e -> {
                if (!unknown.isSelected()) {
                    m.exclude(BuyIn.UNKNOWN);
                    allBuyInsElement.setSelected(!m.hasBuyInFilter());
                    return;
                }
                m.clearBuyIns();
                m.include(BuyIn.UNKNOWN);
                allBuyInsElement.setSelected(false);
                for (JCheckBox buyInCheckBox : buyInCheckBoxes) {
                    buyInCheckBox.setSelected(false);
                }
            });

            WindowHelper.applyMenuFont(popup);
            return popup;
        });
    }

    /**
     * Same layout and rules as the buy-in menu, but the values come from ChipSetCache and every
     * read and write uses the state's separate description buy-in set.
     */
    private CheckBoxGroupPanel createBuyInDescriptionMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.description.buyin"), () -> {
            final List<BuyIn> values = ChipSetCache.getInstance().getChips(m.getChipType());

            JPopupMenu popup = new JPopupMenu();

            final JCheckBox allBuyInsElement = new JCheckBox(Translations.get("filter.buyin.allbuyins"), !m.hasDescriptionBuyInFilter());
            ThemeManager.getInstance().applyTheme(allBuyInsElement);
            WindowHelper.styleComponent(allBuyInsElement);
            popup.add(createCheckBoxRow(allBuyInsElement));
            popup.addSeparator();

            // Checked when the description buy-in set already holds BuyIn.UNKNOWN.
            final JCheckBox unknown = new JCheckBox(Translations.get("filter.buyin.unknown"), m.includesDescriptionBuyIn(BuyIn.UNKNOWN));
            ThemeManager.getInstance().applyTheme(unknown);
            WindowHelper.styleComponent(unknown);
            popup.add(createCheckBoxRow(unknown));
            popup.addSeparator();

            final List<JCheckBox> buyInCheckBoxes = new ArrayList<>();
            if (values.size() <= ITEMS_PER_COLUMN) {
                for (BuyIn buyIn : values) {
                    JCheckBox buyInCheckBox = createBuyInDescriptionCheckBox(m, buyIn, m.includesDescriptionBuyIn(buyIn), allBuyInsElement, unknown, buyInCheckBoxes);
                    ThemeManager.getInstance().applyTheme(buyInCheckBox);
                    buyInCheckBoxes.add(buyInCheckBox);
                    WindowHelper.styleComponent(buyInCheckBox);
                    popup.add(createCheckBoxRow(buyInCheckBox));
                }
            } else {
                int columns = values.size() / ITEMS_PER_COLUMN + 1;
                for (int i = 1; i <= columns; i++) {
                    JMenu menu = new JMenu(Translations.get("filter.buyin.group", i));
                    for (int j = i * ITEMS_PER_COLUMN - ITEMS_PER_COLUMN; j < i * ITEMS_PER_COLUMN && j < values.size(); j++) {
                        BuyIn buyIn = values.get(j);
                        JCheckBox checkBox = createBuyInDescriptionCheckBox(m, buyIn, m.includesDescriptionBuyIn(buyIn), allBuyInsElement, unknown, buyInCheckBoxes);
                        ThemeManager.getInstance().applyTheme(checkBox);
                        buyInCheckBoxes.add(checkBox);
                        WindowHelper.styleComponent(checkBox);
                        menu.add(createCheckBoxRow(checkBox));
                    }
                    WindowHelper.styleComponent(menu);
                    popup.add(menu);
                }
            }

            // Clears only the description buy-ins, leaving the plain buy-in selection as it is.
            allBuyInsElement.addActionListener(e -> {
                m.clearDescriptionBuyIns();
                unknown.setSelected(false);
                for (JCheckBox buyInCheckBox : buyInCheckBoxes) {
                    buyInCheckBox.setSelected(false);
                }
            });

            // Same replace-on-check, remove-on-uncheck rule as the buy-in "unknown" box, applied
            // to the description set.
            unknown.addActionListener(e -> {
                if (!unknown.isSelected()) {
                    m.excludeDescriptionBuyIn(BuyIn.UNKNOWN);
                    allBuyInsElement.setSelected(!m.hasDescriptionBuyInFilter());
                    return;
                }
                m.clearDescriptionBuyIns();
                m.includeDescriptionBuyIn(BuyIn.UNKNOWN);
                allBuyInsElement.setSelected(false);
                for (JCheckBox buyInCheckBox : buyInCheckBoxes) {
                    buyInCheckBox.setSelected(false);
                }
            });

            WindowHelper.applyMenuFont(popup);
            return popup;
        });
    }

    /**
     * Tournament sizes come from a TournamentRefreshQueue snapshot and use the same
     * flat-or-grouped layout as buy-ins, with their own group titles.
     */
    private CheckBoxGroupPanel createTournamentSizeMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.tournamentsize"), () -> {
            final List<TournamentSize> values = TournamentRefreshQueue.getInstance().snapshot();

            JPopupMenu menu = new JPopupMenu();

            final JCheckBox allSizesElement = new JCheckBox(Translations.get("filter.tournamentsize.allsizes"), !m.hasTournamentSizeFilter());
            ThemeManager.getInstance().applyTheme(allSizesElement);
            WindowHelper.styleComponent(allSizesElement);
            menu.add(createCheckBoxRow(allSizesElement));
            menu.addSeparator();

            // Checked when the state already includes UNKNOWN_SIZE.
            final JCheckBox unknownSize = new JCheckBox(Translations.get("filter.tournamentsize.unknown"), m.includes(TournamentSize.UNKNOWN_SIZE));
            ThemeManager.getInstance().applyTheme(unknownSize);
            WindowHelper.styleComponent(unknownSize);
            menu.add(createCheckBoxRow(unknownSize));
            menu.addSeparator();

            final List<JCheckBox> checkBoxes = new ArrayList<>();
            if (values.size() <= ITEMS_PER_COLUMN) {
                for (TournamentSize size : values) {
                    JCheckBox checkBox = createTournamentSizeCheckBox(m, size, m.includes(size), allSizesElement, unknownSize, checkBoxes);
                    ThemeManager.getInstance().applyTheme(checkBox);
                    checkBoxes.add(checkBox);
                    WindowHelper.styleComponent(checkBox);
                    menu.add(createCheckBoxRow(checkBox));
                }
            } else {
                // Same grouping arithmetic as buy-ins: 45 sizes give 3 submenus holding 20, 20 and
                // 5.
                int columns = values.size() / ITEMS_PER_COLUMN + 1;
                for (int i = 1; i <= columns; i++) {
                    JMenu group = new JMenu(Translations.get("filter.tournamentsize.group", i));
                    for (int j = i * ITEMS_PER_COLUMN - ITEMS_PER_COLUMN; j < i * ITEMS_PER_COLUMN && j < values.size(); j++) {
                        TournamentSize size = values.get(j);
                        JCheckBox checkBox = createTournamentSizeCheckBox(m, size, m.includes(size), allSizesElement, unknownSize, checkBoxes);
                        ThemeManager.getInstance().applyTheme(checkBox);
                        checkBoxes.add(checkBox);
                        WindowHelper.styleComponent(checkBox);
                        group.add(createCheckBoxRow(checkBox));
                    }
                    WindowHelper.styleComponent(group);
                    menu.add(group);
                }
            }

            // Clears all sizes, UNKNOWN_SIZE included, and unchecks every box.
            allSizesElement.addActionListener(e -> {
                m.clearTournamentSizes();
                unknownSize.setSelected(false);
                for (JCheckBox checkBox : checkBoxes) {
                    checkBox.setSelected(false);
                }
            });

            // Like the buy-in "unknown" box, checking this one leaves only UNKNOWN_SIZE selected,
            // and unchecking it removes only UNKNOWN_SIZE.
            unknownSize.addActionListener(e -> {
                if (!unknownSize.isSelected()) {
                    m.exclude(TournamentSize.UNKNOWN_SIZE);
                    allSizesElement.setSelected(!m.hasTournamentSizeFilter());
                    return;
                }
                m.clearTournamentSizes();
                m.include(TournamentSize.UNKNOWN_SIZE);
                allSizesElement.setSelected(false);
                for (JCheckBox checkBox : checkBoxes) {
                    checkBox.setSelected(false);
                }
            });

            WindowHelper.applyMenuFont(menu);
            return menu;
        });
    }

    /**
     * Adds two radio items for the statistic combination followed by a separator.
     */
    static void addStatisticCombinationItems(JPopupMenu parentPopup, FilterState m, boolean showIfPlural) {
        StatisticCriterion.Combination combination = m.getStatisticCombination();
        // When showIfPlural is false the choice is skipped only if the state uses ALL; a state
        // using ANY always shows it.
        if (!showIfPlural && combination == StatisticCriterion.Combination.ALL) {
            return;
        }
        // Each radio item starts selected when the state's combination matches it; a combination
        // other than ALL or ANY leaves both unselected.
        JRadioButtonMenuItem combineWithAnd = new JRadioButtonMenuItem(Translations.get("filter.statistics.matchall"), combination == StatisticCriterion.Combination.ALL);
        JRadioButtonMenuItem combineWithOr = new JRadioButtonMenuItem(Translations.get("filter.statistics.matchany"), combination == StatisticCriterion.Combination.ANY);
        // The ButtonGroup keeps at most one of the two selected.
        ButtonGroup group = new ButtonGroup();
        group.add(combineWithAnd);
        group.add(combineWithOr);

        combineWithAnd.addActionListener(x -> m.setStatisticCombination(StatisticCriterion.Combination.ALL));
        combineWithOr.addActionListener(x -> m.setStatisticCombination(StatisticCriterion.Combination.ANY));

        parentPopup.add(combineWithAnd);
        parentPopup.add(combineWithOr);
        // Separator divides the choice from the group submenus that follow.
        parentPopup.addSeparator();
    }

    /**
     * Clicking clears every statistic; the item starts checked only when the state has no
     * statistics filter.
     */
    private JCheckBoxMenuItem createNoStatisticsItem(FilterState m) {
        AbstractAction action = new AbstractAction(Translations.get("filter.statistics.nostatisticsfilter")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                m.clearStatistics();
            }
        };
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(action);
        menuItem.setSelected(!m.hasStatisticsFilter());
        ThemeManager.getInstance().applyTheme(menuItem);
        return menuItem;
    }

    /**
     * Clicking clears every format; the item starts checked only when the state has no format
     * filter.
     */
    private JCheckBoxMenuItem createAllFormatsItem(FilterState m) {
        AbstractAction action = new AbstractAction(Translations.get("filter.metadata.allformats")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                m.clearFormats();
            }
        };
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(action);
        menuItem.setSelected(!m.hasFormatFilter());
        ThemeManager.getInstance().applyTheme(menuItem);
        return menuItem;
    }

    /**
     * Builds a group's submenu recursively: multi-column groups use ColumnMenu, separator entries
     * become menu separators, and nested groups are added after the entries as submenus.
     */
    private static JMenu createStatisticGroupMenu(StatisticCriteria.StatisticGroup group, FilterState m, JCheckBoxMenuItem noStatisticsFilterItem) {
        JMenu menu;
        if (group.isMultiColumn()) {
            menu = new ColumnMenu(group.getTitle(), ITEMS_PER_MENU_COLUMN);
        } else {
            menu = new JMenu(group.getTitle());
        }
        for (StatisticCriteria.StatisticEntry item : group.getEntries()) {
            // Separator entries have no fact, so they are checked before a row is built.
            if (item.isSeparator()) {
                menu.add(new JPopupMenu.Separator());
            } else {
                menu.add(createHandFactRow(m, item.getFact(), noStatisticsFilterItem));
            }
        }
        // Recursion goes as deep as the group nesting; each level gets the same "no statistics"
        // item.
        for (StatisticCriteria.StatisticGroup nestedGroup : group.getSubGroups()) {
            JMenu subMenu = createStatisticGroupMenu(nestedGroup, m, noStatisticsFilterItem);
            menu.add(subMenu);
        }
        return menu;
    }

    /**
     * Setting true or false writes that statistic and unchecks "no statistics"; choosing any
     * removes just this statistic and checks "no statistics" only if none remain.
     */
    private static JComponent createHandFactRow(FilterState m, HandPlayerFact option, JCheckBoxMenuItem noStatisticsFilterItem) {
        AbstractAction actionTrue = new AbstractAction(Translations.get("filter.advanced.istrue")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                m.setStatistic(option, true);
                noStatisticsFilterItem.setSelected(false);
            }
        };

        AbstractAction isFalse = new AbstractAction(Translations.get("filter.advanced.isfalse")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                m.setStatistic(option, false);
                noStatisticsFilterItem.setSelected(false);
            }
        };

        AbstractAction actionAny = new AbstractAction(Translations.get("filter.advanced.isany")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                m.clearStatistic(option);
                noStatisticsFilterItem.setSelected(!m.hasStatisticsFilter());
            }
        };

        // A missing key means any and maps to 2; true maps to 0 and false to 1, matching the order
        // the actions are passed in.
        Boolean currentValue = m.getStatistics().get(option);
        final int currentIndex;
        if (currentValue == null) {
            currentIndex = 2;
        } else if (currentValue) {
            currentIndex = 0;
        } else {
            currentIndex = 1;
        }

        String handFactText = option.toString();
        return new TristateSelector(handFactText, actionTrue, isFalse, actionAny, currentIndex);
    }

    /**
     * Same tristate logic as statistic rows, applied to the state's format map and the "all
     * formats" item.
     */
    private static JComponent createFormatRow(FilterState m, TournamentFormat option, JCheckBoxMenuItem allFormatsItem) {
        AbstractAction actionTrue = new AbstractAction(Translations.get("filter.advanced.istrue")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                m.setFormat(option, true);
                allFormatsItem.setSelected(false);
            }
        };

        AbstractAction isFalse = new AbstractAction(Translations.get("filter.advanced.isfalse")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                m.setFormat(option, false);
                allFormatsItem.setSelected(false);
            }
        };

        AbstractAction actionAny = new AbstractAction(Translations.get("filter.advanced.isany")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                m.clearFormat(option);
                allFormatsItem.setSelected(!m.hasFormatFilter());
            }
        };

        // A missing format maps to index 2, true to 0 and false to 1.
        Boolean currentValue = m.getFormats().get(option);
        final int currentIndex;
        if (currentValue == null) {
            currentIndex = 2;
        } else if (currentValue) {
            currentIndex = 0;
        } else {
            currentIndex = 1;
        }

        return new TristateSelector(option.toString(), actionTrue, isFalse, actionAny, currentIndex);
    }

    /**
     * The button's behaviour lives in RefreshFilterAction, built with the class-load night-view
     * flag.
     */
    @NotNull
    private static JButton createActionButton(FilterState m) {
        // Styled as a small single-segment button on every platform, like the starred button.
        final JButton goButton = new JButton(new RefreshFilterAction(m, nightView));
        goButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        goButton.putClientProperty("JButton.segmentPosition", "only");
        goButton.putClientProperty("JComponent.sizeVariant", "small");
        goButton.setFocusable(false);
        ThemeManager.getInstance().applyTheme(goButton);
        return goButton;
    }

    /**
     * One box per DateRange in values() order, with no "all" row; every box shares the same list
     * through its DateRangeActionListener.
     */
    @NotNull
    private CheckBoxGroupPanel createDateRangeMenu() {
        return ComponentFactory.createSegmentedButton(Translations.get("filter.daterange"), () -> {
            DateRange[] values = DateRange.values();

            final List<JCheckBox> checkBoxes = new ArrayList<>();

            for (DateRange s : values) {
                // Initially checks the range identical to the state's; a null state range checks
                // none here, while updateDateRangeChecks later shows MAX for it.
                final JCheckBox checkBox = new JCheckBox(s.getText(), s == m.getDateRange());
                // Each box gets its own listener instance, each holding the shared list and the
                // state.
                checkBox.addActionListener(new DateRangeActionListener(checkBoxes, m));
                ThemeManager.getInstance().applyTheme(checkBox);
                WindowHelper.styleComponent(checkBox);
                checkBoxes.add(checkBox);
            }
            return createCheckBoxMenu(null, checkBoxes);
        });
    }

    /**
     * The ButtonGroup makes the two toggles mutually exclusive, and cash starts selected.
     */
    private static JComponent createCurrencyToggleGroup(JToggleButton cashButton, JToggleButton playMoneyButton) {
        ButtonGroup group = new ButtonGroup();
        group.add(cashButton);
        group.add(playMoneyButton);
        cashButton.setSelected(true);

        return BoxBuilder.create().add(cashButton).add(playMoneyButton).build();
    }

    /**
     * The toggle's action is PlayMoneyFilterAction, built with the class-load night-view flag.
     */
    @NotNull
    private JToggleButton createPlayMoneyButton() {
        JToggleButton button = new JToggleButton(new PlayMoneyFilterAction(m, nightView));
        ThemeManager.getInstance().applyTheme(button);
        button.setFocusable(false);

        // Only on macOS: the "last" segment position pairs this toggle visually with the cash
        // toggle marked "first", and the selected icon is set only there.
        if (SystemUtils.IS_OS_MAC) {
            button.putClientProperty("JButton.buttonType", "segmentedTextured");
            button.putClientProperty("JButton.segmentPosition", "last");
            button.putClientProperty("JComponent.sizeVariant", "small");
            Icon selectedIcon = Icons.createIcon("no_dollar_sign_selected.png");
            button.setSelectedIcon(selectedIcon);
        }

        WindowHelper.styleComponent(button);
        return button;
    }

    /**
     * The toggle's action is CashFilterAction, built with the class-load night-view flag.
     */
    @NotNull
    private JToggleButton createCashButton() {
        JToggleButton button = new JToggleButton(new CashFilterAction(m, nightView));
        button.setFocusable(false);
        ThemeManager.getInstance().applyTheme(button);

        // Only on macOS, and the counterpart of the play-money styling: "first" segment position
        // plus a selected icon.
        if (SystemUtils.IS_OS_MAC) {
            button.putClientProperty("JButton.buttonType", "segmentedTextured");
            button.putClientProperty("JButton.segmentPosition", "first");
            button.putClientProperty("JComponent.sizeVariant", "small");
            Icon selectedIcon = Icons.createIcon("dollar_sign_selected.png");
            button.setSelectedIcon(selectedIcon);
        }

        WindowHelper.styleComponent(button);
        return button;
    }

    /**
     * Wraps any checkbox, not only an "all" box, in an opaque row with ten pixels of side padding
     * and glue so the row fills the menu width.
     */
    private static Box createCheckBoxRow(final JCheckBox allCheckBox) {
        Box box = BoxBuilder.create().add(allCheckBox).glue().border(BorderFactory.createEmptyBorder(0, 10, 0, 10)).build();
        // The row paints the background and the checkbox stays transparent, so the hover color
        // covers the whole row.
        box.setOpaque(true);
        allCheckBox.setOpaque(false);

        // Night view is read on each call here, unlike the class-load flag used for icons.
        final boolean nightViewMode = ThemeManager.getInstance().isNightViewMode();
        if (nightViewMode) {
            ThemeManager.getInstance().applyTheme(allCheckBox);
            ThemeManager.getInstance().applyTheme(box);
        } else {
            box.setBackground(UIManager.getColor("MenuItem.background"));
            allCheckBox.setBackground(UIManager.getColor("MenuItem.background"));
        }

        // Hover highlight: blue with white text in night view, else the look and feel's menu-item
        // selection colors; leaving restores the theme or the normal menu-item colors. It listens
        // on the checkbox only.
        allCheckBox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (nightViewMode) {
                    box.setBackground(Color.BLUE);
                    allCheckBox.setBackground(Color.BLUE);
                    allCheckBox.setForeground(Color.WHITE);
                } else {
                    box.setBackground(UIManager.getColor("MenuItem.selectionBackground"));
                    allCheckBox.setBackground(UIManager.getColor("MenuItem.selectionBackground"));
                    allCheckBox.setForeground(UIManager.getColor("MenuItem.selectionForeground"));
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (nightViewMode) {
                    ThemeManager.getInstance().applyTheme(box);
                    ThemeManager.getInstance().applyTheme(allCheckBox);
                } else {
                    box.setBackground(UIManager.getColor("MenuItem.background"));
                    allCheckBox.setBackground(UIManager.getColor("MenuItem.background"));
                    allCheckBox.setForeground(UIManager.getColor("MenuItem.foreground"));
                }
            }
        });
        return box;
    }

    /**
     * Checking a buy-in while the state holds UNKNOWN first clears the buy-ins and unchecks
     * "unknown", so "unknown" and concrete buy-ins never mix. Alt+Shift or Meta then makes the
     * pick exclusive, and the "all" box is synced last.
     */
    @NotNull
    private static JCheckBox createBuyInCheckBox(final FilterState m, final BuyIn buyIn, boolean select, final JCheckBox allBuyInsElement, final JCheckBox unknown, final List<JCheckBox> buyInCheckBoxes) {
        final JCheckBox buyInCheckBox = new JCheckBox(buyIn.toString(), select);
        ThemeManager.getInstance().applyTheme(buyInCheckBox);
        buyInCheckBox.addActionListener(e -> {
            if (buyInCheckBox.isSelected()) {
                // Tested on the state rather than on the "unknown" box, so it also applies when
                // UNKNOWN came from a loaded filter.
                if (m.getBuyIns().contains(BuyIn.UNKNOWN)) {
                    unknown.setSelected(false);
                    m.clearBuyIns();
                }
                if (isAltShiftDown(e) || isMetaDown(e)) {
                    m.clearBuyIns();
                    for (JCheckBox b : buyInCheckBoxes) {
                        if (b != buyInCheckBox) {
                            b.setSelected(false);
                        }
                    }
                }
                m.include(buyIn);
            } else {
                m.exclude(buyIn);
            }
            // Runs after both checks and after an uncheck, so "all" reflects whichever buy-ins
            // remain.
            allBuyInsElement.setSelected(!m.hasBuyInFilter());
        });
        return buyInCheckBox;
    }

    /**
     * Mirror of createBuyInCheckBox against the description buy-in set.
     */
    private static JCheckBox createBuyInDescriptionCheckBox(final FilterState m, final BuyIn buyIn, boolean select, final JCheckBox allBuyInsElement, final JCheckBox unknown, final List<JCheckBox> buyInCheckBoxes) {
        final JCheckBox buyInCheckBox = new JCheckBox(buyIn.toString(), select);
        ThemeManager.getInstance().applyTheme(buyInCheckBox);
        buyInCheckBox.addActionListener(e -> {
            if (buyInCheckBox.isSelected()) {
                if (m.getDescriptionBuyIns().contains(BuyIn.UNKNOWN)) {
                    unknown.setSelected(false);
                    m.clearDescriptionBuyIns();
                }
                if (isAltShiftDown(e) || isMetaDown(e)) {
                    m.clearDescriptionBuyIns();
                    for (JCheckBox b : buyInCheckBoxes) {
                        if (b != buyInCheckBox) {
                            b.setSelected(false);
                        }
                    }
                }
                m.includeDescriptionBuyIn(buyIn);
            } else {
                m.excludeDescriptionBuyIn(buyIn);
            }
            allBuyInsElement.setSelected(!m.hasDescriptionBuyInFilter());
        });
        return buyInCheckBox;
    }

    /**
     * Same rules as createBuyInCheckBox for tournament sizes: a concrete size replaces
     * UNKNOWN_SIZE, and Alt+Shift or Meta makes the pick exclusive.
     */
    @NotNull
    private static JCheckBox createTournamentSizeCheckBox(final FilterState m, final TournamentSize size, boolean select, final JCheckBox allSizesElement, final JCheckBox unknownSize, final List<JCheckBox> sizeCheckBoxes) {
        final JCheckBox sizeCheckBox = new JCheckBox(size.toString(), select);
        ThemeManager.getInstance().applyTheme(sizeCheckBox);
        sizeCheckBox.addActionListener(e -> {
            if (sizeCheckBox.isSelected()) {
                if (m.includes(TournamentSize.UNKNOWN_SIZE)) {
                    unknownSize.setSelected(false);
                    m.clearTournamentSizes();
                }
                if (isAltShiftDown(e) || isMetaDown(e)) {
                    m.clearTournamentSizes();
                    for (JCheckBox b : sizeCheckBoxes) {
                        if (b != sizeCheckBox) {
                            b.setSelected(false);
                        }
                    }
                }
                m.include(size);
            } else {
                m.exclude(size);
            }
            allSizesElement.setSelected(!m.hasTournamentSizeFilter());
        });
        return sizeCheckBox;
    }

    /**
     * Reveals the currency toggles that the constructor hid.
     */
    public void showCurrencyToggles() {
        currencyToggles.setVisible(true);
    }

    /**
     * Cash games: the tournament-only panels are disabled and stake level is enabled.
     */
    public void setCashGameMode() {
        setTournamentFiltersEnabled(false);
        setStakeLevelEnabled(true);
    }

    /**
     * Tournaments: the reverse, stake level disabled and the tournament-only panels enabled.
     */
    public void setTournamentMode() {
        setTournamentFiltersEnabled(true);
        setStakeLevelEnabled(false);
    }

    /**
     * Enables both sets at once and clears their tooltips.
     */
    public void enableAllFilters() {
        setTournamentFiltersEnabled(true);
        setStakeLevelEnabled(true);
    }

    /**
     * A disabled panel gets a tooltip saying why; null removes it again when enabled.
     */
    private void setStakeLevelEnabled(boolean enabled) {
        stakeLevelPanel.setEnabled(enabled);
        String tooltip = enabled ? null : Translations.get("filter.notavailablefortournaments");
        stakeLevelPanel.setToolTipText(tooltip);
    }

    /**
     * Buy-in, tournament size and format share one enable flag and one tooltip; the description
     * buy-in panel is not touched here.
     */
    private void setTournamentFiltersEnabled(boolean enabled) {
        buyInPanel.setEnabled(enabled);
        tournamentSizePanel.setEnabled(enabled);
        formatPanel.setEnabled(enabled);

        String tooltip = enabled ? null : Translations.get("filter.notavailableforringgames");
        buyInPanel.setToolTipText(tooltip);
        tournamentSizePanel.setToolTipText(tooltip);
        formatPanel.setToolTipText(tooltip);
    }
}
