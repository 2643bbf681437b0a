/*
 * Builds a Swing dashboard that lays out a fixed header above a list of statistic rows, each row
 * either a titled separator or three components. refresh rebuilds the layout, sets the header text
 * from the filter's date range, and then starts background loads: one set for the filtered range
 * and one for the same filter limited to today. Each load finishes on its own and calls a show
 * method. That method merges the result into currentStats or comparisonStats and pushes the merged
 * pair to every item. Player statistics and tournament statistics arrive separately, so each show
 * method keeps the other half of the pair from the previous value.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.AppSettings;
import com.ixmemex.evlador.filter.DateRangeFilter;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.ShowRingGamesDashboardAction;
import com.ixmemex.evlador.gui.actions.ShowTournamentDashboardAction;
import com.ixmemex.evlador.gui.dashboard.AggressionItem;
import com.ixmemex.evlador.gui.dashboard.AverageFinishItem;
import com.ixmemex.evlador.gui.dashboard.BigBlindsPerHundredItem;
import com.ixmemex.evlador.gui.dashboard.BuyInItem;
import com.ixmemex.evlador.gui.dashboard.DashboardItem;
import com.ixmemex.evlador.gui.dashboard.HandCountItem;
import com.ixmemex.evlador.gui.dashboard.HourlyRateItem;
import com.ixmemex.evlador.gui.dashboard.InTheMoneyItem;
import com.ixmemex.evlador.gui.dashboard.PfrItem;
import com.ixmemex.evlador.gui.dashboard.PrizeItem;
import com.ixmemex.evlador.gui.dashboard.RakeItem;
import com.ixmemex.evlador.gui.dashboard.RoiItem;
import com.ixmemex.evlador.gui.dashboard.TournamentCountItem;
import com.ixmemex.evlador.gui.dashboard.VpipItem;
import com.ixmemex.evlador.gui.dashboard.WinningsItem;
import com.ixmemex.evlador.gui.fonts.FontManager;
import com.ixmemex.evlador.model.DateIntervals;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.model.PlayerStats;
import com.ixmemex.evlador.model.StatsPair;
import com.ixmemex.evlador.model.tournaments.TournamentStatistics;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.services.DatabaseAccess;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.StatsLoader;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.IconLoader;
import com.google.common.collect.Maps;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jetbrains.annotations.NotNull;

/**
 * Main dashboard layout showing the various statistic HUD elements.
 * <p/>
 * Looks like this
 * <pre>
 * +-------------+---------------+---------------+
 * |                     VIEW BUTTON             |
 * +-------------+---------------+---------------+
 * |                    TOTAL TODAY/MAX          |
 * +-------------+---------------+---------------+
 * | value       | label         | value         |
 * +-------------+---------------+---------------+
 * | value       | label         | value         |
 * +-------------+---------------+---------------+
 * | value       | label         | value         |
 * +-------------+---------------+---------------+
 * | value       | label         | value         |
 * +-------------+---------------+---------------+
 * | value       | label         | value         |
 * +-------------+---------------+---------------+
 * </pre>
 */
public class DashboardPanel extends JPanel {

    /**
     * Read once when the class loads and shared by every view button created later, so a changed
     * setting only applies after the class is loaded again.
     */
    private static final boolean customColors = AppSettings.getInstance().useCustomColors();

    /**
     * Starts hidden. showCurrentStats shows it only when the current player stats report zero
     * TIMES_SEEN. This initializer runs before the constructor body, so it must not depend on
     * items.
     */
    protected final JLabel noHandsLabel = createNoHandsLabel();

    /**
     * Holds the same list the caller passed in, not a copy. Its order is the row order in
     * buildLayout, and every show method iterates it.
     */
    private final List<DashboardItem> items;

    /**
     * refresh replaces this text through updateTotalText. It heads the third column, above the
     * items' right components.
     */
    private final JLabel totalLabel = createLabel(Translations.get("dashboard.total"));
    /**
     * Keeps the TODAY text and heads the first column, above the items' left components. The
     * comparison loads also use the TODAY range.
     */
    private final JLabel dateRangeLabel = createLabel(DateRange.TODAY.getText());

    /**
     * An empty count map shared by both placeholder PlayerStats below. A lookup of any fact before
     * real data arrives goes through this map.
     */
    private final EnumMap<HandPlayerFact, Integer> factCounts = Maps.newEnumMap(HandPlayerFact.class);

    /**
     * Zero-valued placeholder, so a show method can always copy the other half of the pair, even
     * if no load has finished yet.
     */
    private StatsPair currentStats = new StatsPair(
            new PlayerStats(factCounts, 0.0d, 0L, 0L),
            new TournamentStatistics<>(null, 0L, 0L, 0.0d, 0L, 0L, 0L));

    /**
     * Same placeholder pattern for the today-only pair. It is replaced only by showComparisonStats
     * and showComparisonTournament.
     */
    private StatsPair comparisonStats = new StatsPair(
            new PlayerStats(factCounts, 0.0d, 0L, 0L),
            new TournamentStatistics<>(null, 0L, 0L, 0.0d, 0L, 0L, 0L));

    /**
     * Builds the layout immediately, so the panel shows its rows before any statistics load.
     * refresh later rebuilds it from scratch.
     */
    public DashboardPanel(TableType tableType, List<DashboardItem> items) {
        this.items = items;
        setOpaque(false);
        buildLayout(tableType);
    }

    public static DashboardPanel createRingGames() {
        return new DashboardPanel(TableType.RING_GAMES, ringGamesItems());
    }

    public static DashboardPanel createTournaments() {
        return new DashboardPanel(TableType.TOURNAMENTS, tournamentItems());
    }

    /**
     * Each call creates new item instances. The separator splits the money rows from the
     * play-style rows, and list order becomes row order.
     */
    public static List<DashboardItem> ringGamesItems() {
        return new DashboardBuilder()
                .add(new HandCountItem())
                .add(new WinningsItem())
                .add(new BigBlindsPerHundredItem())
                .add(new HourlyRateItem())
                .add(new RakeItem())
                .add(DashboardItem.createSeparator())
                .add(new VpipItem())
                .add(new PfrItem())
                .add(new AggressionItem())
                .getItems();
    }

    /**
     * Same pattern as the ring games list, with tournament-only rows at the top. The separator
     * again comes before the VPIP, PFR and aggression rows.
     */
    public static List<DashboardItem> tournamentItems() {
        return new DashboardBuilder()
                .add(new TournamentCountItem())
                .add(new HandCountItem())
                .add(new WinningsItem())
                .add(new BuyInItem())
                .add(new PrizeItem())
                .add(new RoiItem())
                .add(new InTheMoneyItem())
                .add(new AverageFinishItem())
                .add(DashboardItem.createSeparator())
                .add(new VpipItem())
                .add(new PfrItem())
                .add(new AggressionItem())
                .getItems();
    }

    @NotNull
    private JLabel createLabel(String text) {
        return new JLabel(text);
    }

    /**
     * Any table type other than TOURNAMENTS gets the ring games text and action. The registered
     * action is looked up on each click, not when the button is built.
     */
    private static JButton createViewButton(final TableType tableType) {
        JButton button = new JButton(tableType == TableType.TOURNAMENTS ?
                Translations.get("menu.view.tournament.dashboard") :
                Translations.get("menu.view.ring.games.dashboard"));
        button.setFont(FontManager.getButtonFont());

        button.addActionListener(actionEvent -> {
            if (tableType == TableType.TOURNAMENTS) {
                ActionRegistry.getAction(ShowTournamentDashboardAction.class).actionPerformed(actionEvent);
            } else {
                ActionRegistry.getAction(ShowRingGamesDashboardAction.class).actionPerformed(actionEvent);
            }
        });

        if (customColors) {
            button.setBackground(AppConstants.BUTTON_BACKGROUND);
            button.setForeground(AppConstants.BUTTON_FOREGROUND);
        }

        return button;
    }

    /**
     * Starts invisible, so the row it occupies shows only after a load finds no hands.
     */
    private JLabel createNoHandsLabel() {
        JLabel label = new JLabel(Translations.get("dashboard.nohands"));
        label.setFont(FontManager.getInstance().getFont(FontStyleType.FONT_NORMAL_LABLE));
        label.setForeground(Color.BLACK);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setIcon(new ImageIcon(IconLoader.getImage("error")));
        label.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        label.setVisible(false);
        return label;
    }

    /**
     * removeAll runs first so that repeated calls from refresh do not stack a second copy of every
     * component. The five columns are three content columns, with 4dlu gaps at the second and
     * fourth positions. A span of 5 lets the warning label and the button cover the full width.
     */
    public void buildLayout(TableType tableType) {
        removeAll();

        FormLayout layout = new FormLayout(
                "right:pref, 4dlu, pref, 4dlu, right:pref",
                "20dlu, pref, 6dlu, pref");
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(layout, this);
        formBuilder.setDefaultDialogBorder();

        // The no-hands label and the button each take a whole row, placed before the separator
        // that opens the statistics area.
        formBuilder.append(noHandsLabel, 5);
        formBuilder.append(createViewButton(tableType), 5);
        formBuilder.append("");
        styleSeparators(formBuilder.appendSeparator());
        // The date range label, a blank middle cell and the total label fill the same three
        // content columns that each item row uses.
        formBuilder.append(dateRangeLabel);
        formBuilder.append("");
        formBuilder.append(totalLabel);
        styleSeparators(formBuilder.appendSeparator());

        // Items are appended strictly in list order, and each one fills one row or one separator.
        for (DashboardItem item : items) {
            appendItem(formBuilder, item);
        }

        // Adds a gap after the last item and moves the cursor past it, leaving space below the
        // final row.
        formBuilder.appendUnrelatedComponentsGapRow();
        formBuilder.nextRow();
    }

    /**
     * For a separator item, only its label's text is used, as the separator title. For other
     * items, the left component, label and right component go into the three content columns in
     * that order.
     */
    private void appendItem(DefaultFormBuilder formBuilder, DashboardItem item) {
        if (item.isSeparator()) {
            styleSeparators(formBuilder.appendSeparator(item.getLabel().getText()));
        } else {
            formBuilder.append(item.getLeftComponent());
            formBuilder.append(item.getLabel());
            formBuilder.append(item.getRightComponent());
        }
    }

    /**
     * Auxiliary method used by buildLayout method. Recolours form separators.
     *
     * @param component A form separator component, either JSeparator or JPanel (JSeparator is a child of JPanel).
     * @return The passed-in component.
     */
    private JComponent styleSeparators(JComponent component) {
        // A titled separator comes back as a panel, and only its JSeparator children are
        // recoloured. The title label inside the panel keeps its own colours. A bare JSeparator
        // gets a new background but keeps its foreground.
        if (component instanceof JPanel) {
            JPanel panel = (JPanel) component;
            for (Component child : panel.getComponents()) {
                if (child instanceof JSeparator) {
                    child.setBackground(Color.WHITE);
                    child.setForeground(new Color(212, 212, 212));
                }
            }
        } else if (component instanceof JSeparator) {
            ((JSeparator) component).setBackground(Color.WHITE);
        }
        return component;
    }

    private void updateTotalText(DateRange dateRange) {
        totalLabel.setText(formatRange(dateRange));
    }

    /**
     * CUSTOM prints both interval ends in the locale's short date format, joined by " - ". The
     * named fixed ranges use their own text. Any other range becomes a day count that needs a
     * non-null interval. For example, an interval starting at midnight three days ago gives
     * daysBetween 3, plus 1 for today, so "last 4 days".
     */
    public static String formatRange(DateRange dateRange) {
        if (dateRange == DateRange.CUSTOM) {
            if (dateRange.getInterval() == null) {
                // Stores a default interval on the shared CUSTOM constant itself, so later callers
                // see this interval instead of null.
                dateRange.setCustomInterval(DateIntervals.defaultCustomInterval());
            }
            DateTimeFormatter formatter = DateTimeFormat.shortDate();
            return formatter.print(dateRange.getInterval().getStart()) + " - " + formatter.print(dateRange.getInterval().getEnd());
        } else if (dateRange == DateRange.MAX ||
                dateRange == DateRange.CURRENT_SESSION ||
                dateRange == DateRange.TODAY ||
                dateRange == DateRange.YESTERDAY ||
                dateRange == DateRange.TODAY_AND_YESTERDAY ||
                dateRange == DateRange.THIS_HOUR ||
                dateRange == DateRange.LAST_TWO_HOURS ||
                dateRange == DateRange.LAST_THREE_HOURS ||
                dateRange == DateRange.LAST_FOUR_HOURS ||
                dateRange == DateRange.LAST_FIVE_HOURS ||
                dateRange == DateRange.LAST_SIX_HOURS ||
                dateRange == DateRange.LAST_NINE_HOURS ||
                dateRange == DateRange.LAST_TWELVE_HOURS) {
            return dateRange.getText();
        } else {
            Days days = Days.daysBetween(dateRange.getInterval().getStart(), new LocalDate().toDateTimeAtStartOfDay());
            int numDays = days.getDays() + 1;
            return Translations.get("dashboard.lastxdays", numDays);
        }
    }

    /**
     * Four tasks run at MEDIUM priority for tournaments and two for other table types. They finish
     * in no fixed order, which is why each callback merges only its own half into the pair.
     */
    private void loadStats(TournamentFilter searchParams, TableType tableType) {
        FutureTask<PlayerStats> loader = StatsLoader.getInstance().loadPlayerSummary(searchParams, tableType);

        // The same filter with a TODAY date range filter applied feeds every comparison load, both
        // for player and for tournament statistics.
        TournamentFilter todayFilter = searchParams.withFilter(new DateRangeFilter(DateRange.TODAY));
        FutureTask<PlayerStats> todayTask = StatsLoader.getInstance().loadPlayerSummary(todayFilter, tableType);

        boolean tournament = (tableType == TableType.TOURNAMENTS);
        if (tournament) {
            FutureTask<TournamentStatistics> tournamentStatsLoader = DatabaseAccess.getInstance().loadStatistics(searchParams);
            new DatabaseTask<TournamentStatistics, Void>(tournamentStatsLoader, result -> {
                        showCurrentTournament(result);
                        return null;
                    }
            ).execute(DatabaseTaskPriority.MEDIUM);

            FutureTask<TournamentStatistics> tournamentStatsLoader2 = DatabaseAccess.getInstance().loadStatistics(todayFilter);
            new DatabaseTask<TournamentStatistics, Void>(tournamentStatsLoader2, result -> {
                        showComparisonTournament(result);
                        return null;
                    }
            ).execute(DatabaseTaskPriority.MEDIUM);
        }

        new DatabaseTask<PlayerStats, Void>(loader, result -> {
                    showCurrentStats(result);
                    return null;
                }
        ).execute(DatabaseTaskPriority.MEDIUM);

        new DatabaseTask<PlayerStats, Void>(todayTask, result -> {
                    showComparisonStats(result);
                    return null;
                }
        ).execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Replaces only the player half of the current pair. The warning label depends on the current
     * range alone, never on the today-only comparison.
     */
    public void showCurrentStats(PlayerStats loadedStats) {
        currentStats = new StatsPair(loadedStats, this.currentStats.getTournamentStatistics());
        boolean visible = this.currentStats.getPlayerStats().getCount(HandPlayerFact.TIMES_SEEN) == 0;
        noHandsLabel.setVisible(visible);

        for (DashboardItem item : items) {
            item.showCurrent(currentStats);
        }
    }

    /**
     * Replaces only the player half of the comparison pair and leaves the no-hands label as it is.
     */
    public void showComparisonStats(PlayerStats loadedStats) {
        comparisonStats = new StatsPair(loadedStats, this.comparisonStats.getTournamentStatistics());

        for (DashboardItem item : items) {
            item.showComparison(comparisonStats);
        }
    }

    /**
     * Replaces the tournament half of the current pair and sends the whole pair to every item
     * again. For tournaments, items therefore receive showCurrent twice per refresh, once from
     * each load.
     */
    public void showCurrentTournament(TournamentStatistics tournamentStatistics) {
        currentStats = new StatsPair(this.currentStats.getPlayerStats(), tournamentStatistics);
        for (DashboardItem item : items) {
            item.showCurrent(currentStats);
        }
    }

    /**
     * Tournament counterpart of showComparisonStats. It keeps the player half already stored in
     * comparisonStats.
     */
    public void showComparisonTournament(TournamentStatistics tournamentStatistics) {
        comparisonStats = new StatsPair(this.comparisonStats.getPlayerStats(), tournamentStatistics);
        for (DashboardItem item : items) {
            item.showComparison(comparisonStats);
        }
    }

    /**
     * The layout is rebuilt before the loads start, so the callbacks update items that are already
     * placed. A filter with no DateRangeFilter is labelled as MAX. validate and repaint make Swing
     * lay out the replaced component tree.
     */
    public void refresh(TournamentFilter searchParams, TableType tableType) {
        buildLayout(tableType);
        final DateRangeFilter dateRangeFilter = searchParams.getFilter(DateRangeFilter.class);
        updateTotalText(dateRangeFilter == null ? DateRange.MAX : dateRangeFilter.getDateRange());
        loadStats(searchParams, tableType);
        validate();
        repaint();
    }

    /**
     * Collects items in the order they are added. build and getItems hand out this same list, so
     * an add after a panel is built changes that panel's rows at its next layout.
     */
    public static class DashboardBuilder {
        private final List<DashboardItem> items = new ArrayList<>();

        public DashboardBuilder add(DashboardItem item) {
            items.add(item);
            return this;
        }

        public DashboardPanel build(TableType tableType) {
            return new DashboardPanel(tableType, items);
        }

        public List<DashboardItem> getItems() {
            return items;
        }
    }

}
