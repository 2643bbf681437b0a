/*
 * A Swing panel that lays out a list of statistic rows in a five-column form and gives each row
 * two values: the figure for the chosen filters and a secondary figure for the same filters
 * limited to today. A refresh rebuilds the layout, sets the header text for the date range and
 * starts background loads. Each load's callback swaps its own half into a stats holder and pushes
 * the merged holder to every row. Hand stats and tournament summaries arrive separately and in no
 * fixed order, so each holder keeps the other half from the previous load. Static factories fix
 * the row sets for ring games and tournaments through the nested builder.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.database.PlayerQueries;
import com.ixmemex.evlador.database.PlayerStats;
import com.ixmemex.evlador.database.PlayerStatsHolder;
import com.ixmemex.evlador.database.StatsRecord;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.DateRangeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.RingGamesDashboardAction;
import com.ixmemex.evlador.gui.actions.TournamentDashboardAction;
import com.ixmemex.evlador.gui.dashboard.PostflopAggressionFrequencyStatistic;
import com.ixmemex.evlador.gui.dashboard.TournamentsPlayedStatistic;
import com.ixmemex.evlador.gui.dashboard.RakePaidStatistic;
import com.ixmemex.evlador.gui.dashboard.TotalWinningsStatistic;
import com.ixmemex.evlador.gui.dashboard.BigBlindsWon100HandsStatistic;
import com.ixmemex.evlador.gui.dashboard.BuyInsWonTournamentStatistic;
import com.ixmemex.evlador.gui.dashboard.DashboardStatistic;
import com.ixmemex.evlador.gui.dashboard.DollarsWonPer100HandsStatistic;
import com.ixmemex.evlador.gui.dashboard.DollarsWonPerTournamentStatistic;
import com.ixmemex.evlador.gui.dashboard.HandsPlayedStatistic;
import com.ixmemex.evlador.gui.dashboard.InTheMoneyStatistic;
import com.ixmemex.evlador.gui.dashboard.PreflopRaiseStatistic;
import com.ixmemex.evlador.gui.dashboard.ReturnOnInvestmentStatistic;
import com.ixmemex.evlador.gui.dashboard.TournamentWinningsStatistic;
import com.ixmemex.evlador.gui.dashboard.VpipStatistic;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.model.CustomDateRangeFilter;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.gui.dashboard.BigBlindsWon100Hands;
import com.ixmemex.evlador.gui.dashboard.DashboardStat;
import com.ixmemex.evlador.gui.dashboard.DollarsWonPer100Hands;
import com.ixmemex.evlador.gui.dashboard.HandsPlayed;
import com.ixmemex.evlador.gui.dashboard.PostflopAggressionFrequency;
import com.ixmemex.evlador.gui.dashboard.PreflopRaise;
import com.ixmemex.evlador.gui.dashboard.RakePaid;
import com.ixmemex.evlador.gui.dashboard.TotalWinnings;
import com.ixmemex.evlador.gui.dashboard.Vpip;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Images;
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

public class DashboardPanel extends JPanel {

    /**
     * Starts hidden; onStatsLoaded shows it whenever the loaded stats have a TIMES_SEEN count of
     * zero.
     */
    protected final JLabel noHandsLabel = createNoHandsLabel();
    /**
     * Display order is list order; a hidden row is drawn as a titled separator instead of three
     * cells.
     */
    private final List<DashboardStatistic> rows;
    /**
     * Header over the right-hand value column; refresh replaces its text with formatRange of the
     * active date range.
     */
    private final JLabel totalLabel = createLabel(Messages2.get("dashboard.total"));
    /**
     * Header over the left column, which holds the secondary values loaded with a TODAY date
     * filter; its text is set once here and refresh does not change it.
     */
    private final JLabel rangeLabel = createLabel(DateRange.TODAY.getText());
    /**
     * Empty fact map shared by both placeholder holders below.
     */
    private final EnumMap<HandPlayerFact, Integer> factCounts = Maps.newEnumMap(HandPlayerFact.class);
    /**
     * Zero-valued placeholders, so whichever half of a load arrives first can be paired with
     * something; each callback replaces the whole holder and keeps the other half from before.
     */
    private PlayerStatsHolder currentStats = new PlayerStatsHolder(new PlayerStats(factCounts, 0D, 0, 0), new StatsRecord<>(null, 0, 0, 0D, 0, 0, 0));
    private PlayerStatsHolder previousStats = new PlayerStatsHolder(new PlayerStats(factCounts, 0D, 0, 0), new StatsRecord<>(null, 0, 0, 0D, 0, 0, 0));

    /**
     * Rows are stored as given, not copied, and the layout is built at once for the given table
     * type.
     */
    public DashboardPanel(TableType tableType, List<DashboardStatistic> rows) {
        this.rows = rows;
        setOpaque(false);
        rebuildLayout(tableType);
    }

    /**
     * The hidden entry is drawn as a titled separator between the first four statistics and the
     * last three.
     */
    public static DashboardPanel ringGamesDashboard() {
        return new Builder()
            .add(new HandsPlayedStatistic())
            .add(new BigBlindsWon100HandsStatistic())
            .add(new DollarsWonPer100HandsStatistic())
            .add(new TotalWinningsStatistic())
            .add(new VpipStatistic())
            .add(DashboardStatistic.createHidden())
            .add(new RakePaidStatistic())
            .add(new PreflopRaiseStatistic())
            .add(new PostflopAggressionFrequencyStatistic())
            .build(TableType.RING_GAMES);
    }

    /**
     * Same pattern with tournament rows; the separator follows the eighth statistic, and only this
     * table type also loads tournament summaries in loadData.
     */
    public static DashboardPanel tournamentDashboard() {
        return new Builder()
            .add(new TournamentsPlayedStatistic())
            .add(new HandsPlayedStatistic())
            .add(new BigBlindsWon100HandsStatistic())
            .add(new BuyInsWonTournamentStatistic())
            .add(new DollarsWonPerTournamentStatistic())
            .add(new TournamentWinningsStatistic())
            .add(new ReturnOnInvestmentStatistic())
            .add(new InTheMoneyStatistic())
            .add(DashboardStatistic.createHidden())
            .add(new RakePaidStatistic())
            .add(new PreflopRaiseStatistic())
            .add(new PostflopAggressionFrequencyStatistic())
            .build(TableType.TOURNAMENTS);
    }

    /** The ring games dashboard's rows for the web dashboard, in the same order, the divider included. */
    public static List<DashboardStat> ringGameSections() {
        return List.of(new HandsPlayed(), new BigBlindsWon100Hands(), new DollarsWonPer100Hands(), new TotalWinnings(),
            new Vpip(), DashboardStat.createHiddenStat(), new RakePaid(), new PreflopRaise(), new PostflopAggressionFrequency());
    }

    @NotNull
    private JLabel createLabel(String label) {
        return new JLabel(label);
    }

    /**
     * Text and action both follow the table type; any type other than TOURNAMENTS opens the ring
     * games dashboard. The action is looked up in the registry at click time, not when the button
     * is built.
     */
    private static JButton createDashboardButton(final TableType tableType) {
        final String label = tableType == TableType.TOURNAMENTS ? Messages2.get("menu.view.tournament.dashboard") : Messages2.get("menu.view.ring.games.dashboard");
        JButton button = new JButton(label);
        button.setFont(Fonts.getButtonFont());
        button.addActionListener(e -> {
            if (tableType == TableType.TOURNAMENTS) {
                ActionRegistry.getAction(TournamentDashboardAction.class).actionPerformed(e);
            } else {
                ActionRegistry.getAction(RingGamesDashboardAction.class).actionPerformed(e);
            }
        });
        return button;
    }

    /**
     * Called from a field initializer, so it runs before the constructor body.
     */
    private JLabel createNoHandsLabel() {
        JLabel label = new JLabel(Messages2.get("dashboard.nohands"));
        label.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGER_LABEL));
        label.setForeground(Color.BLACK);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setIcon(new ImageIcon(Images.loadToolkitImage("error")));
        label.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        label.setVisible(false);
        return label;
    }

    public void rebuildLayout(TableType tableType) {
        // Clearing first lets refresh call this again without stacking duplicate rows; the same
        // row components are re-added each time.
        removeAll();
        // Five columns: right-aligned secondary value, gap, title, gap, right-aligned value,
        // matching the three cells appendRow adds per row.
        FormLayout layout = new FormLayout("right:pref, 4dlu, pref, 4dlu, right:pref", "20dlu, pref, 6dlu, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
        builder.setDefaultDialogBorder();
        // Spans all five columns so the message sits across the top.
        builder.append(noHandsLabel, 5);
        // The dashboard button and its separator appear only while the AppSettings authentication
        // flag is set.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            builder.append(createDashboardButton(tableType), 5);
            builder.append("");
            styleSeparators(builder.appendSeparator());
        }
        // Header row: range label over the secondary column, an empty title cell, and the total
        // label over the value column.
        builder.append(rangeLabel);
        builder.append("");
        builder.append(totalLabel);
        styleSeparators(builder.appendSeparator());
        for (DashboardStatistic row : rows) {
            appendRow(builder, row);
        }
        builder.appendUnrelatedComponentsGapRow();
        builder.nextRow();
    }

    private void appendRow(DefaultFormBuilder builder, DashboardStatistic row) {
        // A hidden row contributes only its title text, as the caption of a separator.
        if (row.isHidden()) {
            styleSeparators(builder.appendSeparator(row.getTitleLabel().getText()));
        } else {
            builder.append(row.getSecondaryValueComponent());
            builder.append(row.getTitleLabel());
            builder.append(row.getValueComponent());
        }
    }

    /**
     * A separator may come back wrapped in a panel; each JSeparator child then gets a white
     * background and a light grey line colour (212, 212, 212), while a bare JSeparator only gets
     * the white background. Other components pass through unchanged.
     */
    private JComponent styleSeparators(JComponent component) {
        if (component instanceof JPanel) {
            for (Component child : (((JPanel) component).getComponents())) {
                if (child instanceof JSeparator) {
                    child.setBackground(Color.WHITE);
                    child.setForeground(new Color(212, 212, 212));
                }
            }
        } else if (component instanceof JSeparator) {
            component.setBackground(Color.WHITE);
        }
        return component;
    }

    private void updateTotalLabel(DateRange dateRange) {
        totalLabel.setText(formatRange(dateRange));
    }

    /** The text the total label shows for a date range. */
    public static String formatRange(DateRange dateRange) {
        // A missing custom interval is filled with the last month range, stored on the shared
        // CUSTOM constant and so seen by later callers; the text is then start and end in the
        // default locale's short date style.
        if (dateRange == DateRange.CUSTOM) {
            if (dateRange.getInterval() == null) {
                dateRange.setCustomInterval(CustomDateRangeFilter.getLastMonthRange());
            }
            dateRange.getInterval().getStart();
            DateTimeFormatter formatter = DateTimeFormat.shortDate();
            return formatter.print(dateRange.getInterval().getStart())+ " - "+ formatter.print(dateRange.getInterval().getEnd());
        } else if (dateRange == DateRange.MAX || dateRange == DateRange.CURRENT_SESSION || dateRange == DateRange.TODAY || dateRange == DateRange.YESTERDAY || dateRange == DateRange.TODAY_AND_YESTERDAY) {
            return dateRange.getText();
        } else {
            // Counts days from the interval start to the start of today and adds one so today is
            // included: a start at midnight six days ago gives 6 + 1 = 7.
            int numDays = Days.daysBetween(dateRange.getInterval().getStart(), (new LocalDate()).toDateTimeAtStartOfDay()).getDays() + 1;
            return Messages2.get("dashboard.lastxdays", numDays);
        }
    }

    private void loadData(FilterSet filterSet, TableType tableType) {
        // Hand summary for the filters as given; its result feeds the main value column.
        final FutureTask<PlayerStats> future = PlayerQueries.queryPlayerHandSummary(filterSet, tableType);

        // Same filters with a TODAY date-range filter; these results feed the secondary column.
        FilterSet previousFilterSet = filterSet.withFilter(new DateRangeFilter(DateRange.TODAY));
        final FutureTask<PlayerStats> previousFuture = PlayerQueries.queryPlayerHandSummary(previousFilterSet, tableType);

        // Only tournaments load summary records, for both the current and today filter sets; ring
        // game loads leave the summary half of each holder untouched.
        if (tableType == TableType.TOURNAMENTS) {
            // Callbacks return null only because DatabaseTask expects a Function to Void;
            // DatabaseTask runs them on the Swing event thread.
            DatabaseTask<StatsRecord> task2 = new DatabaseTask<>(TournamentQueries.summarize(filterSet), statsRecord -> {
                onDateStatsLoaded(statsRecord);
                return null;
            });
            task2.execute(DatabaseTaskPriority.MEDIUM);

            DatabaseTask<StatsRecord> previousTask2 = new DatabaseTask<>(TournamentQueries.summarize(previousFilterSet), statsRecord -> {
                onPreviousDateStatsLoaded(statsRecord);
                return null;
            });
            previousTask2.execute(DatabaseTaskPriority.MEDIUM);
        }

        // Each of the up to four tasks runs on its own worker thread, so completion order is not
        // fixed and each callback merges only its own half.
        DatabaseTask<PlayerStats> task1 = new DatabaseTask<>(future, stats -> {
            onStatsLoaded(stats);
            return null;
        });
        task1.execute(DatabaseTaskPriority.MEDIUM);

        DatabaseTask<PlayerStats> previousTask1 = new DatabaseTask<>(previousFuture, stats -> {
            onPreviousStatsLoaded(stats);
            return null;
        });
        previousTask1.execute(DatabaseTaskPriority.MEDIUM);
    }

    public void onStatsLoaded(PlayerStats playerStats) {
        // Keeps the summary from the last tournament load and swaps in the new hand stats.
        currentStats = new PlayerStatsHolder(playerStats, currentStats.getSummary());
        boolean hasNoHands = currentStats.getStats().getFactCount(HandPlayerFact.TIMES_SEEN) == 0;
        noHandsLabel.setVisible(hasNoHands);
        // Every row is updated, hidden ones included; each reads what it needs from the merged
        // holder.
        for (DashboardStatistic row : rows) {
            row.updateValue(currentStats);
        }
    }

    public void onPreviousStatsLoaded(PlayerStats playerStats) {
        // Mirror of onStatsLoaded for the today-filtered figures; it feeds the secondary column
        // and leaves the no-hands label alone.
        previousStats = new PlayerStatsHolder(playerStats, previousStats.getSummary());
        for (DashboardStatistic row : rows) {
            row.updateSecondaryValue(previousStats);
        }
    }

    public void onDateStatsLoaded(StatsRecord statsRecord) {
        // Keeps the hand stats and swaps in the tournament summary, then redraws every main value.
        currentStats = new PlayerStatsHolder(currentStats.getStats(), statsRecord);
        for (DashboardStatistic row : rows) {
            row.updateValue(currentStats);
        }
    }

    public void onPreviousDateStatsLoaded(StatsRecord statsRecord) {
        // Same merge for the today-filtered tournament summary.
        previousStats = new PlayerStatsHolder(previousStats.getStats(), statsRecord);
        for (DashboardStatistic row : rows) {
            row.updateSecondaryValue(previousStats);
        }
    }

    public void refresh(FilterSet filterSet, TableType tableType) {
        // Rebuilt first so the dashboard button matches the table type before new values arrive.
        rebuildLayout(tableType);
        DateRangeFilter dateRangeFilter = filterSet.getFilter(DateRangeFilter.class);
        // No date filter means all data, shown with the MAX text.
        DateRange dateRange = (dateRangeFilter == null) ? DateRange.MAX : dateRangeFilter.getDateRange();
        updateTotalLabel(dateRange);
        // Returns at once; values appear later as each callback fires.
        loadData(filterSet, tableType);
        // Components were removed and re-added, so the panel is validated and repainted.
        validate();
        repaint();
    }

    /**
     * Collects rows in the order they are added.
     */
    public static class Builder {

        private final List<DashboardStatistic> rows = new ArrayList<>();

        public Builder add(DashboardStatistic row) {
            this.rows.add(row);
            return this;
        }

        public DashboardPanel build(TableType tableType) {
            // Passes the builder's own list, so rows added after build also reach this panel.
            return new DashboardPanel(tableType, rows);
        }
    }

}
