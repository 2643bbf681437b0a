package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandRowEvent;
import com.ixmemex.evlador.event.HandsUpdatedEvent;
import com.ixmemex.evlador.filter.DateRangeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DashboardPanel;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.dashboard.BigBlindsWon100Hands;
import com.ixmemex.evlador.gui.dashboard.DashboardStat;
import com.ixmemex.evlador.gui.dashboard.PreflopRaise;
import com.ixmemex.evlador.gui.dashboard.Vpip;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.customformulas.HandsQuery;
import com.ixmemex.evlador.database.customformulas.PositionSummaryQuery;
import com.ixmemex.evlador.database.customformulas.StakeLevelQueries;
import com.ixmemex.evlador.database.customformulas.TournamentFees;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.model.StatisticRow;
import com.ixmemex.evlador.model.tournaments.Snapshot;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.Certainty;
import com.ixmemex.evlador.statistics.DatedModelStatistic;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.matrix.MatrixOption;
import com.ixmemex.evlador.statistics.PositionStatistics;
import com.ixmemex.evlador.statistics.StatsSummary;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Maps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

/**
 * A web dashboard page: the statistic rows of one table type for the filtered
 * period and for today, plus, when enabled, a findings part and &mdash; for
 * ring games &mdash; winner and comparison parts. Each part is stored as it
 * is built and replayed when the page reports it is ready.
 */
public abstract class DashboardPage extends WebScreenHost {

    /**
     * Shown in this order; each row's class also selects its tile index, headline flag, meter and
     * linked statistic.
     */
    private final List<DashboardStat> rows;
    private final TableType tableType;
    private final FilterChangeDetector filterGate = new FilterChangeDetector();
    /**
     * Starts as all-zero statistics so the first stats payload can be built before any query
     * returns, and it reports noData.
     */
    private StatisticRow periodStats = emptyStats();
    private StatisticRow todayStats = emptyStats();
    /**
     * Volatile because the query callbacks write these payloads while message handling reads them
     * for replay.
     */
    private volatile String statsJson;
    /** Last spread payload shipped to the browser, replayed on ready. */
    private volatile String spreadJson;
    /**
     * The last report shipped as a spread payload, so a gauge-style change
     * can re-ship it in the new style.
     */
    private volatile PlayerStatisticsReport lastSpread;
    /** Filter of the last refresh; results of an earlier refresh are dropped. */
    private volatile FilterSet currentFilter;
    /** The row type shown as headline, or {@code null} for none. */
    private Class<? extends DashboardStat> headlineType;

    /**
     * Delegates first so tableType and rows are set before headlineType.
     */
    protected DashboardPage(String id, String title, TableType tableType,
                            List<DashboardStat> rows, Class<? extends DashboardStat> headlineType) {
        this(id, title, tableType, rows);
        this.headlineType = headlineType;
    }

    /**
     * Row types shown as tiles; a row's index in this list ships as its
     * {@code tile}. None by default.
     */
    protected List<Class<? extends DashboardStat>> getStatClasses() {
        return List.of();
    }

    /** The player statistic a row links to, by row type. */
    private static final Map<Class<?>, String> STAT_NAMES = Map.of(
            Vpip.class, "VOLUNTARILY_PUT_MONEY_IN_POT",
            PreflopRaise.class, "PREFLOP_RAISED_PERCENTAGE");

    /** Whether the findings, winner and comparison parts are loaded. */
    @SuppressWarnings("WeakerAccess")
    static BooleanSupplier findingsEnabled = WebScreenFlags::isV9Enabled;
    /** Last findings payload shipped to the browser, replayed on ready. */
    private volatile String findingJson;
    /** Last winner payload shipped to the browser, replayed on ready. */
    private volatile String winnerJson;
    /**
     * Last comparison payload shipped to the browser, replayed on ready
     * &mdash; ring screens only.
     */
    private volatile String comparisonJson;

    /**
     * The rows list is kept as given, not copied; statsJson updates each row in place on every
     * build.
     */
    protected DashboardPage(String id, String title, TableType tableType, List<DashboardStat> rows) {
        super(id, title, "dashboard.html");
        this.tableType = tableType;
        this.rows = rows;
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        // With no browser attached the filter goes only to the Swing screen, and the change
        // detector is not consulted, so it has not recorded this filter.
        if (!isBrowserAttached()) {
            AbstractTabPanel panel = getSwingScreen();
            if (panel != null) panel.applyFilter(filterSet);
            return;
        }
        // Once a browser is attached, an unchanged filter starts no queries.
        if (!filterGate.filterChanged(filterSet)) {
            return;
        }
        currentFilter = filterSet;
        refreshStats(filterSet);
    }

    private void refreshStats(FilterSet filterSet) {
        // The same filter narrowed to today, so the today column follows all other criteria.
        FilterSet dailyFilter = filterSet.withCriterion(new DateRangeFilter(DateRange.TODAY));
        // Ships the page at once with whatever values are held, before any query completes.
        storeStats(filterSet);
        runAsync(chainTask(
                TableStatsService.getInstance().loadPlayerStats(filterSet, tableType),
                handStatistics -> limitToRingGames(handStatistics, filterSet)),
                DatabaseTaskPriority.MEDIUM,
                playerStats -> {
                    // Keeps the tournament part already held and replaces only the hand
                    // statistics; the tournament task below does the reverse, so either may finish
                    // first.
                    if (filterSet != currentFilter) return;
                    periodStats = new StatisticRow(playerStats, periodStats.getTournament());
                    // Built with the full filter even from the today task, so the period label
                    // always describes the full filter.
                    storeStats(filterSet);
                });
        runAsync(chainTask(
                TableStatsService.getInstance().loadPlayerStats(dailyFilter, tableType),
                handStatistics -> limitToRingGames(handStatistics, dailyFilter)),
                DatabaseTaskPriority.MEDIUM,
                playerStats -> {
                    if (filterSet != currentFilter) return;
                    todayStats = new StatisticRow(playerStats, todayStats.getTournament());
                    storeStats(filterSet);
                });
        // Snapshots are loaded only for tournaments; for other types the tournament part stays the
        // all-zero snapshot.
        if (tableType == TableType.TOURNAMENTS) {
            runAsync(chainTask(
                    TournamentQueries.loadSnapshot(filterSet),
                    snapshot -> HandsQuery.completeSnapshot(TournamentFees.applyFees(
                            HandsQuery.prepareSnapshot(snapshot, filterSet), filterSet), filterSet)),
                    DatabaseTaskPriority.MEDIUM,
                    snapshot -> {
                        if (filterSet != currentFilter) return;
                        periodStats = new StatisticRow(periodStats.getStatistic(), snapshot);
                        storeStats(filterSet);
                    });
            runAsync(chainTask(
                    TournamentQueries.loadSnapshot(dailyFilter),
                    snapshot -> HandsQuery.completeSnapshot(TournamentFees.applyFees(
                            HandsQuery.prepareSnapshot(snapshot, dailyFilter), dailyFilter), dailyFilter)),
                    DatabaseTaskPriority.MEDIUM,
                    snapshot -> {
                        if (filterSet != currentFilter) return;
                        todayStats = new StatisticRow(todayStats.getStatistic(), snapshot);
                        storeStats(filterSet);
                    });
        }
        runAsync(
                TableStatsService.getInstance().loadTableStats(filterSet, tableType),
                DatabaseTaskPriority.LOW, this::storeSpread);
        // Read on every refresh, so a change to the supplier takes effect on the next filter
        // change.
        if (findingsEnabled.getAsBoolean()) {
            runAsync(
                    PositionSummaryQuery.loadPositionSummaries(
                            filterSet, tableType, null),
                    DatabaseTaskPriority.LOW,
                    positionSummaries -> {
                        // Stores the findings before shipping the payload; findingJson rebuilds
                        // the same findings from the summaries.
                        PreflopFindings.store(
                                tableType, Findings.of(positionSummaries).getFindings());
                        sendFinding(findingJson(positionSummaries));
                    });
            // Winner and comparison parts are for ring games only.
            if (tableType == TableType.RING_GAMES) {
                runAsync(
                        AnalysisRepository.loadStatsSummaries(filterSet),
                        DatabaseTaskPriority.LOW,
                        summaries -> sendWinner(winnerJson(summaries.isEmpty()
                                ? new StatsSummary(0L, 0d, 0d)
                                : summaries.get(0))));
                runAsync(
                        HandsQuery.thenApply(
                                StakeLevelQueries.loadSummaries(filterSet),
                                summaries -> HandsQuery.adjustSummaries(summaries, filterSet)),
                        DatabaseTaskPriority.LOW,
                        summaries -> sendComparison(comparisonJson(summaries)));
            }
        }
    }

    /** Records, then ships, the latest findings payload. */
    private void sendFinding(String json) {
        findingJson = json;
        sendToBrowser(json);
    }

    /** Builds the {@code comparison} wire message. */
    static String comparisonJson(List<DatedModelStatistic> stats) {
        JsonObject payload = new JsonObject();
        payload.addProperty("part", "comparison");
        payload.add("comparison", RingGameGroupsPage.buildColumns(stats));
        return payload.toString();
    }

    /** Records, then ships, the latest comparison payload. */
    private void sendComparison(String payload) {
        comparisonJson = payload;
        sendToBrowser(payload);
    }

    /**
     * Builds the {@code winner} wire message: the chance of being a winning
     * player, the rate with its certainty range, and the simulation pane's
     * labels. Empty when the summary has no hands.
     */
    static String winnerJson(StatsSummary summary) {
        JsonObject payload = new JsonObject();
        payload.addProperty("part", "winner");
        JsonObject winner = new JsonObject();
        if (summary.getHandCount() > 0) {
            Certainty certainty = summary.getCertainty();
            double band = summary.getWinningChance();
            // Confidence in whichever side is more likely: band 0.9 gives "90%", band 0.1 also
            // gives "90%".
            String calibratedPct = Math.round(Math.max(band, 1d - band) * 100) + "%";
            // Checked in this order: 0.975 and above is almost surely winning, 0.8 and above
            // probably; 0.025 and below almost surely losing, 0.2 and below probably losing;
            // anything between is unclear.
            String headline = band >= 0.975 ? Translations.get("winner.almost")
                    : band >= 0.8
                            ? Translations.get("winner.probably", calibratedPct)
                            : band <= 0.025 ? Translations.get("winner.almostLosing")
                                    : band <= 0.2
                                            ? Translations.get("winner.probablyLosing",
                                                    calibratedPct)
                                            : Translations.get("winner.unclear");
            winner.addProperty("title", Translations.get("winner.title"));
            winner.addProperty("headline", headline);
            winner.addProperty("chance", band);
            winner.addProperty("rate", summary.getRate());
            winner.add("low", JsonNumbers.of(certainty.getLow()));
            winner.add("high", JsonNumbers.of(certainty.getHigh()));
            winner.addProperty("detail", Translations.get("winner.range",
                    String.format("%+.1f", certainty.getLow()),
                    String.format("%+.1f", certainty.getHigh()),
                    NumberFormats.abbreviateNumber(summary.getHandCount())));
            // Zero means no figure is shown; see requiredSampleSize for when it returns zero.
            long toKnow = requiredSampleSize(summary);
            // Only while the outcome is still open.
            if (band > 0.025 && band < 0.975 && toKnow > 0) {
                winner.addProperty("toKnow", Translations.get("winner.toKnow",
                        NumberFormats.abbreviateNumber(toKnow)));
            }
            // The usual-spread text also quotes 5,000 hands, abbreviated.
            winner.addProperty("spread", summary.hasOwnSpread()
                    ? Translations.get("winner.spread.own", Math.round(summary.getSpreadPer100()))
                    : Translations.get("winner.spread.usual", Math.round(summary.getSpreadPer100()),
                            NumberFormats.abbreviateNumber(5000L)));
            winner.addProperty("spreadPer100", summary.getSpreadPer100());
            winner.add("sim", simulationStrings());
        }
        payload.add("winner", winner);
        return payload.toString();
    }

    /**
     * The change between two periods: for each headline statistic, its label, its value in the
     * earlier period and in the later one, and the difference.
     */
    static JsonObject sumStats(PlayerStatistics<?> previous, PlayerStatistics<?> latest) {
        JsonArray rows = new JsonArray();
        addChange(rows, MatrixOption.AVG_WIN_BB100, previous.getAverageTakePer100BB(), latest.getAverageTakePer100BB());
        addChange(rows, MatrixOption.VOLUNTARILY_PLAYED_PERCENTAGE, previous.getVpipPercent(), latest.getVpipPercent());
        addChange(rows, MatrixOption.RAISED_PREFLOP_PERCENTAGE, previous.getPreflopRaisePercent(), latest.getPreflopRaisePercent());
        addChange(rows, MatrixOption.THREE_BET_PREFLOP, previous.getThreeBetPercent(), latest.getThreeBetPercent());
        addChange(rows, MatrixOption.AGGRESSION_FREQUENCY, previous.getAggressionFrequency(), latest.getAggressionFrequency());
        addChange(rows, MatrixOption.WTSD_PERCENTAGE, previous.getWentToShowdownPercent(), latest.getWentToShowdownPercent());
        JsonObject changes = new JsonObject();
        changes.addProperty("previousHands", previous.getHandCount());
        changes.addProperty("latestHands", latest.getHandCount());
        changes.add("rows", rows);
        return changes;
    }

    private static void addChange(JsonArray rows, MatrixOption statistic, double before, double after) {
        JsonObject row = new JsonObject();
        row.addProperty("stat", statistic.name());
        row.addProperty("label", statistic.toString());
        row.add("previous", JsonNumbers.of(before));
        row.add("latest", JsonNumbers.of(after));
        row.add("change", JsonNumbers.of(after - before));
        rows.add(row);
    }

    /** The simulation pane's translated labels. */
    static JsonObject simulationStrings() {
        JsonObject sim = new JsonObject();
        sim.addProperty("open", Translations.get("sim.open"));
        sim.addProperty("title", Translations.get("sim.title"));
        sim.addProperty("note", Translations.get("sim.note"));
        sim.addProperty("hands", Translations.get("sim.hands"));
        sim.addProperty("again", Translations.get("sim.again"));
        sim.addProperty("now", Translations.get("sim.now"));
        sim.addProperty("better", Translations.get("sim.better"));
        sim.addProperty("losing", Translations.get("sim.losing"));
        sim.addProperty("downswing", Translations.get("sim.downswing"));
        sim.addProperty("improved", Translations.get("sim.improved"));
        return sim;
    }

    /**
     * Further hands needed until the 95% range of the rate no longer includes
     * zero: {@code 100·(1.96·spread / |rate|)²} less the hands so far. 0 for a
     * near-zero rate or a figure above ten million.
     */
    static long requiredSampleSize(StatsSummary summary) {
        double avgPer100 = Math.abs(summary.getRate());
        if (avgPer100 < 0.01) {
            return 0;
        }
        // With spread 80 and rate 4 per 100: 100·(1.96·80/4)² = 100·39.2² ≈ 153,664 hands in
        // total.
        double hands = 100 * Math.pow(1.96 * summary.getSpreadPer100() / avgPer100, 2);
        // Totals over ten million are treated as not worth showing and report zero.
        if (hands > 1e7) {
            return 0;
        }
        // Never negative; with 200,000 hands already played the example above gives 0.
        return Math.max(0, (long) Math.ceil(hands) - summary.getHandCount());
    }

    /** Records, then ships, the latest winner payload. */
    private void sendWinner(String message) {
        winnerJson = message;
        sendToBrowser(message);
    }

    /**
     * Builds the {@code finding} wire message from the first of the findings
     * for these position summaries, or an empty object if there are none.
     */
    static String findingJson(List<PositionStatistics> positionSummaries) {
        List<Findings.Finding> findings = Findings.of(
                positionSummaries)
                .getFindings();
        JsonObject payload = new JsonObject();
        payload.addProperty("part", "finding");
        payload.add("finding", findings.isEmpty() ? new JsonObject()
                : StatsTablePage.buildFinding(findings.get(0), null));
        return payload.toString();
    }

    /** Id of the position summary screen for this table type. */
    private String positionSummaryScreenId() {
        return tableType == TableType.TOURNAMENTS
                ? "tournamentPositionSummary" : "ringGamePositionSummary";
    }

    /** A task whose result folds into one further step before delivery. */
    private static <T> FutureTask<T> chainTask(FutureTask<T> task, UnaryOperator<T> step) {
        // Runs the inner task on the runner's thread and applies the step to its result; an
        // exception from either escapes through the outer task's get.
        return new FutureTask<>(() -> {
            task.run();
            return step.apply(task.get());
        });
    }

    /**
     * For ring games, passes the statistics through a further filter-based
     * step; other table types pass through unchanged.
     */
    private HandStatistics limitToRingGames(HandStatistics playerStats, FilterSet filterSet) {
        return tableType == TableType.RING_GAMES ? HandsQuery.adjustStatistics(playerStats, filterSet) : playerStats;
    }

    /**
     * Runs a query at the given priority and hands any non-null result to
     * {@code onSuccess}.
     */
    private <T> void runAsync(
            FutureTask<T> task, DatabaseTaskPriority priority, Consumer<T> onSuccess) {
        // A null result never reaches onSuccess, so a query that yields null leaves the stored
        // state and the browser unchanged.
        Function<T, Void> onResult = result -> {
            if (result != null) {
                onSuccess.accept(result);
            }
            return null;
        };
        new DatabaseQueryRunner<>(task, onResult).execute(priority);
    }

    @Override
    protected String handleMessage(String message) {
        try {
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            String type = request.has("type") ? request.get("type").getAsString() : "";
            if ("ready".equals(type)) {
                // Boot replay: re-ship the latest payloads so a component that
                // attaches after delivery still renders.
                JsonArray messages = new JsonArray();
                // Each field is read once into a local so the null check and the parse use the
                // same value while callbacks may replace it.
                String stats = statsJson;
                String spread = spreadJson;
                String finding = findingJson;
                // Replay order is stats, spread, finding, winner, comparison; absent parts are
                // left out, not sent as null.
                if (stats != null) messages.add(JsonParser.parseString(stats));
                if (spread != null) messages.add(JsonParser.parseString(spread));
                if (finding != null) messages.add(JsonParser.parseString(finding));
                String winner = winnerJson;
                if (winner != null) messages.add(JsonParser.parseString(winner));
                String comparison = comparisonJson;
                if (comparison != null) messages.add(JsonParser.parseString(comparison));
                JsonObject reply = new JsonObject();
                reply.add("replay", messages);
                reply.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
                return reply.toString();
            }
            if ("hands".equals(type) && request.has("row")) {
                // Posts the row for the position summary screen, then that
                // screen's id.
                AppEventBus bus = AppEventBus.getInstance();
                // The row event is posted before the update event for the same screen id.
                bus.post(new HandRowEvent(
                        positionSummaryScreenId(), request.get("row").getAsString()));
                bus.post(new HandsUpdatedEvent(positionSummaryScreenId()));
                return "{\"status\":\"ok\"}";
            }
            if ("screen".equals(type) && request.has("id")) {
                AppEventBus.getInstance()
                        .post(new HandsUpdatedEvent(request.get("id").getAsString()));
                return "{\"status\":\"ok\"}";
            }
            if ("gaugeStyle".equals(type)) {
                // Stores the chosen style and re-ships the spread part in it.
                GaugeStyle.store(request.has("style") ? request.get("style").getAsString() : "");
                PlayerStatisticsReport report = lastSpread;
                // With a report of null but an earlier payload, storeSpread is called with null,
                // so DialsPayload.build must accept null.
                if (report != null || spreadJson != null) {
                    storeSpread(report);
                }
                return "{\"status\":\"ok\"}";
            }
            return "{\"status\":\"unknown\"}";
        } catch (RuntimeException error) {
            Log.error("Bad request from the " + getName() + " dashboard page: " + message, error);
            // Null is returned for any request that fails to parse or to read, and the full
            // message is logged.
            return null;
        }
    }

    /** Builds, records and ships the current stats payload. */
    private void storeStats(FilterSet filterSet) {
        String json = statsJson(filterSet);
        statsJson = json;
        sendToBrowser(json);
    }

    /**
     * Lays out the current statistic values as the dashboard rows render
     * them: each row is updated with the period and today statistics and its
     * labels are read. Section dividers ship as {@code separator} rows.
     */
    String statsJson(FilterSet filterSet) {
        DateRangeFilter period = filterSet.getCriterion(DateRangeFilter.class);
        DateRange range = period == null ? DateRange.MAX : period.getDateRange();
        JsonObject payload = new JsonObject();
        payload.addProperty("part", "stats");
        payload.addProperty("title", getTitle());
        payload.addProperty("periodLabel", DashboardPanel.formatRange(range));
        payload.addProperty("todayLabel", DateRange.TODAY.getText());
        payload.addProperty("noDataMessage", Translations.get("webscreen.empty.hands"));
        // Period hands seen of zero marks the whole page as having no data.
        payload.addProperty("noData",
                periodStats.getValueFor(HandPlayerFact.TIMES_SEEN) == 0);

        JsonArray statRows = new JsonArray();
        for (DashboardStat stat : rows) {
            JsonObject rowJson = new JsonObject();
            // Hidden rows ship only as separator labels; they are not updated with statistics.
            if (stat.isHidden()) {
                rowJson.addProperty("separator", true);
                rowJson.addProperty("label", stat.getTitleLabel().getText());
                statRows.add(rowJson);
                continue;
            }
            stat.updatePrimary(periodStats);
            stat.updateSecondary(todayStats);
            rowJson.addProperty("label", stat.getTitleLabel().getText());
            rowJson.addProperty("description", stat.getTitleLabel().getToolTipText());
            rowJson.addProperty("total", stat.getPrimaryComponent().getText());
            rowJson.addProperty("today", stat.getSecondaryComponent().getText());
            if (headlineType != null && headlineType.isInstance(stat)) {
                rowJson.addProperty("headline", true);
            }
            // Calls getStatClasses once per row; a class missing from the list gets no tile.
            int tileIndex = getStatClasses().indexOf(stat.getClass());
            if (tileIndex >= 0) {
                rowJson.addProperty("tile", tileIndex);
            }
            if (stat instanceof BigBlindsWon100Hands) {
                long hands = periodStats.getValueFor(HandPlayerFact.TIMES_SEEN);
                // Average over hands seen, scaled to 100 hands; zero hands give NaN, so no meter
                // is shipped.
                double perHundred = hands == 0
                        ? Double.NaN : periodStats.getAverage() * 100.0 / hands;
                if (Double.isFinite(perHundred)) {
                    rowJson.addProperty("meter", perHundred);
                }
            }
            String statName = STAT_NAMES.get(stat.getClass());
            if (statName != null) {
                rowJson.addProperty("stat", statName);
            }
            statRows.add(rowJson);
        }
        payload.add("rows", statRows);
        payload.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return payload.toString();
    }

    /**
     * Records {@code report}, then builds, records and ships a spread payload
     * from it.
     */
    private void storeSpread(PlayerStatisticsReport report) {
        // Recorded even when null, so a later gauge-style change re-ships this same report.
        lastSpread = report;
        String json = spreadJson(report);
        spreadJson = json;
        sendToBrowser(json);
    }

    /** The spread message for {@code report}. */
    String spreadJson(PlayerStatisticsReport report) {
        return DialsPayload.build(report).toString();
    }

    private static StatisticRow emptyStats() {
        EnumMap<HandPlayerFact, Integer> map = Maps.newEnumMap(HandPlayerFact.class);
        // All-zero counts and a snapshot with a null first argument; this is the starting value of
        // both statistic rows.
        return new StatisticRow(new HandStatistics(map, 0.0, 0L, 0L),
                new Snapshot<>(null, 0L, 0L, 0.0, 0L, 0L, 0L));
    }
}
