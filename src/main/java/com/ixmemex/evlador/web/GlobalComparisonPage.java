/*
 * Computes the figures for the global comparison table and sends them as JSON to a web page that
 * draws it. applyFilter stores the filter and either passes it to an existing Swing screen or
 * starts loadStatistics. loadStatistics loads the report, and the spreads while none are held, on
 * a background task. Its callback then loads the global figures and pushes buildJson to the
 * browser. handleMessage answers the page's ready, submit and copy messages, running the loads and
 * clipboard work later on the Swing thread. The four volatile fields are written by the task and
 * the callback and read whenever JSON or clipboard text is built, so each builder copes with any
 * of them being null.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.CompareToSelfPage;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.comparetoself.CompareToSelfDistribution;
import com.ixmemex.evlador.comparetoself.CompareToSelfOption;
import com.ixmemex.evlador.comparetoself.StatisticsType;
import com.ixmemex.evlador.comparetoself.report.StatisticsReportScheduler;
import com.ixmemex.evlador.database.PlayerDistribution2;
import com.ixmemex.evlador.database.customformulas.StatisticsCalc;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.Certainty;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * The global comparison chart on the web engine: the table is rendered by a
 * JavaScript page, while the figures and the spreads are computed here. The page
 * shows a loading state, the submit prompt while the last statistics report is
 * stale, the unreleased placeholder while the release flag is off, or the comparison.
 */
public final class GlobalComparisonPage extends WebScreenHost {

    /**
     * Maximum report age in days; isStatisticsStale moves the current date back by this many days
     * to find the oldest allowed report date.
     */
    private static final int STATISTICS_MAX_AGE_DAYS = 30;
    /**
     * A yyyyMMdd value compared as a plain int, which works because that layout orders the same
     * way as the dates. Any stored timestamp at or below it, including an unset 0, is stale.
     */
    private static final int RELEASE_DATE_CUTOFF = 20221001;

    private final TableType tableType;
    /**
     * Its getValue is used as the index into each figures array that getAverageAndMedian returns.
     */
    private static final StatisticsType statisticsType = StatisticsType.MEDIAN;

    /**
     * Stays null until the first report arrives, and buildJson reports "loading" while it is null.
     */
    private volatile PlayerStatisticsReport statistics;
    private volatile Map<String, Double[]> globalFigures;
    private volatile FilterSet filter;
    /**
     * Written inside the background task rather than the callback. loadSpreads takes no filter, so
     * a filter change does not reload the spreads.
     */
    private volatile Map<String, WeightedDistribution> spreads;

    public GlobalComparisonPage(String id, TableType tableType) {
        super(id, Translations.get("comparetoself.title"), "global-comparison.html");
        this.tableType = tableType;
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new CompareToSelfPage(tableType);
    }

    @Override
    public void applyFilter(FilterSet filter) {
        // Stored first so that a later ready or submit message, which calls loadStatistics, finds
        // the same filter.
        this.filter = filter;
        AbstractTabPanel panel = getSwingScreen();
        if (panel != null) {
            panel.applyFilter(filter);
        } else {
            loadStatistics();
        }
    }

    private void loadStatistics() {
        // Copied to a local so the task uses one filter even if applyFilter replaces the field
        // meanwhile.
        final FilterSet theFilter = this.filter;
        // With no filter yet nothing loads, and each ready message tries again.
        if (theFilter == null) return;

        // Decided on the calling thread. Spreads load only while none are held, so later reloads
        // skip this costly step.
        boolean needSpread = (spreads == null);
        final FutureTask<PlayerStatisticsReport> task = new FutureTask<>(() -> {
            FutureTask<PlayerStatisticsReport> subTask = TableStatsService.getInstance().loadTableStats(theFilter, tableType);
            // Run inside this task's own thread, so the get below returns without waiting on
            // another thread and rethrows any failure of the load.
            subTask.run();
            if (needSpread) {
                // Assigned before the report is returned, so the callback's buildJson already sees
                // the spreads.
                spreads = loadSpreads();
            }
            return subTask.get();
        });

        // statistics must be set before buildJson runs, because buildJson reads it to choose the
        // state and the rows. The global figures are loaded here in the callback, not in the
        // background task.
        Function<PlayerStatisticsReport, Void> successCallback = report -> {
            this.statistics = report;
            this.globalFigures = loadGlobalFigures();
            sendToBrowser(buildJson());
            return null;
        };
        new DatabaseQueryRunner<>(task, successCallback).execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Loads the spread of every compared statistic for every population, keyed by
     * population and option name. Statistics without a spread are logged and skipped.
     */
    private Map<String, WeightedDistribution> loadSpreads() {
        Map<String, WeightedDistribution> newSpreads = new HashMap<>();
        // Loops over every row for this table type and every population, and each pair gets its
        // own distribution query.
        for (ComparisonRows.Row stat : ComparisonRows.rows(tableType)) {
            for (CompareToSelfDistribution dist : CompareToSelfDistribution.values()) {
                try {
                    FutureTask<List<PlayerDistribution2>> task = StatisticsCalc.getChartDistribution(stat.getOption(), dist, tableType);
                    task.run();
                    List<double[]> vals = new ArrayList<>();
                    for (PlayerDistribution2 distribution : task.get()) {
                        // Each bucket becomes a triple of its lower bound, upper bound and player
                        // count.
                        vals.add(new double[]{distribution.getMin().doubleValue(), distribution.getMax().doubleValue(), distribution.getCount()});
                    }
                    WeightedDistribution spread = WeightedDistribution.of(vals);
                    // A null result means no usable spread, and that key is left out of the map.
                    if (spread != null) {
                        newSpreads.put(dist.name() + "_" + stat.getOption().name(), spread);
                    }
                } catch (Exception ex) {
                    Log.warning("No spread for " + dist + "/" + stat.getOption() + ": " + ex.getMessage());
                }
            }
        }
        return newSpreads;
    }

    /**
     * Collects average and median figures for every population and every option, not only the
     * shown rows. Keys use the same population_option form as the spreads. Only runtime failures
     * are caught, each for a single pair.
     */
    private Map<String, Double[]> loadGlobalFigures() {
        Map<String, Double[]> map = new HashMap<>();
        for (CompareToSelfDistribution distribution : CompareToSelfDistribution.values()) {
            for (CompareToSelfOption option : CompareToSelfOption.values()) {
                try {
                    Double[] figures = StatisticsCalc.getAverageAndMedian(option, distribution, tableType);
                    map.put(distribution.name() + "_" + option.name(), figures);
                } catch (RuntimeException ex) {
                    Log.warning("No global figure for " + distribution + "/" + option + ": " + ex.getMessage());
                }
            }
        }
        return map;
    }

    private String pageState() {
        // Staleness is checked first, so a stale report shows the submit prompt even when the
        // release flag is on.
        if (isReportStale()) {
            return "submit";
        }
        return Preferences.getBoolean(UserDefaults.GC_RELEASE) ? "comparison" : "unreleased";
    }

    /** Whether the user should be asked to submit statistics again. */
    private boolean isReportStale() {
        return isStatisticsStale(Preferences.getInt(UserDefaults.STATISTICS_REPORT_LAST_TIME), new Date());
    }

    /**
     * Age rule for {@link #isReportStale()}. The timestamp is a yyyyMMdd date;
     * values on or before the cutoff, unparseable values and future dates all
     * count as stale, as does a report older than 30 days.
     */
    static boolean isStatisticsStale(int timestamp, Date now) {
        // dates on or before RELEASE_DATE_CUTOFF always count as stale
        if (timestamp <= RELEASE_DATE_CUTOFF) {
            return true;
        }
        try {
            // A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, from
            // being shared.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            // Strict parsing makes a value such as a thirteenth month throw ParseException instead
            // of rolling over into a later date.
            formatter.setLenient(false);
            Date lastReport = formatter.parse(String.valueOf(timestamp));

            // The parsed date is midnight of that day, so a report dated today is not in the
            // future.
            if (lastReport.after(now)) {
                Log.warning("The last statistics report date is in the future: " + timestamp);
                return true;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            // For example, with now at 15 March at 14:00 in a non-leap year, the limit is 13
            // February at 14:00. A report dated 13 February, read as midnight, is before it and
            // stale, while 14 February is not.
            calendar.add(Calendar.DAY_OF_YEAR, -STATISTICS_MAX_AGE_DAYS);
            return lastReport.before(calendar.getTime());
        } catch (ParseException e) {
            Log.error("Cannot read the last statistics report date: " + timestamp);
            return true;
        }
    }

    private String buildJson() {
        JsonObject o = new JsonObject();
        o.addProperty("title", getTitle());
        o.addProperty("state", statistics == null ? "loading" : pageState());
        o.addProperty("empty", Translations.get("webscreen.empty.hands"));
        o.add("columns", buildColumns());
        o.add("rows", buildRows());
        o.add("labels", buildLabels());
        if (statistics != null) {
            // The hand count appears only once a report exists; it is absent in the loading state.
            o.addProperty("hands", NumberFormats.getIntegerDashFormat().format(ComparisonRows.handCount(statistics)));
        }
        o.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return o.toString();
    }

    private JsonArray buildColumns() {
        JsonArray a = new JsonArray();
        a.add(Translations.get("comparetoself.stats.my.stats"));
        a.add(Translations.get("comparetoself.stats.winners"));
        a.add(Translations.get("comparetoself.stats.all"));
        a.add(Translations.get("comparetoself.stats.losers"));
        return a;
    }

    private JsonArray buildRows() {
        JsonArray rows = new JsonArray();
        // Before the first report the page gets no rows at all.
        if (statistics == null) return rows;
        String state = pageState();
        // In the submit and unreleased states rows carry only the category, the label and the
        // player's own value.
        boolean chart = "comparison".equals(state);
        int statIndex = statisticsType.getValue();
        String lastCategory = null;
        for (ComparisonRows.Row stat : ComparisonRows.rows(tableType)) {
            JsonObject row = new JsonObject();
            String category = stat.getCategory().toString();
            // Only the first row of a run with the same category carries it, so the page can draw
            // one heading per group.
            if (!category.equals(lastCategory)) {
                row.addProperty("category", category);
                lastCategory = category;
            }
            row.addProperty("label", stat.getLabel());
            double mine = stat.getValueFunction().applyAsDouble(statistics);
            row.addProperty("mine", formatValue(mine, stat.isPercent()));
            if (chart) {
                // spread boxes, the population figures and the player's position between them
                addBoxes(row, stat, mine);
                Double winning = figureFor(CompareToSelfDistribution.WINNING, stat.getOption(), statIndex);
                Double all = figureFor(CompareToSelfDistribution.ALL, stat.getOption(), statIndex);
                Double losing = figureFor(CompareToSelfDistribution.LOSING, stat.getOption(), statIndex);
                row.addProperty("winners", formatValue(winning, stat.isPercent()));
                row.addProperty("all", formatValue(all, stat.isPercent()));
                row.addProperty("losers", formatValue(losing, stat.isPercent()));
                // Null when the winners or losers figure is missing, so the page can leave out the
                // position.
                row.add("position", winning != null && losing != null
                        ? new JsonPrimitive(ComparisonRows.position(mine, winning, losing))
                        : JsonNull.INSTANCE);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Sets the order of both the spread boxes and the population labels sent to the page.
     */
    private static final CompareToSelfDistribution[] SPREAD_POPULATIONS = {
            CompareToSelfDistribution.WINNING, CompareToSelfDistribution.ALL, CompareToSelfDistribution.LOSING};

    /**
     * Adds the five marked points of each population's spread, the player's own
     * figure with its certainty range, and the player's percentile place.
     */
    private void addBoxes(JsonObject row, ComparisonRows.Row stat, double mine) {
        // One read of the volatile field, so every box in this row comes from the same map.
        Map<String, WeightedDistribution> source = spreads;
        JsonArray boxes = new JsonArray();
        Double winningPercentile = null;
        Double allPercentile = null;
        for (CompareToSelfDistribution population : SPREAD_POPULATIONS) {
            WeightedDistribution spread = source == null ? null
                    : source.get(population.name() + "_" + stat.getOption().name());
            // A population without a spread is skipped, so a row may carry fewer than three boxes.
            if (spread == null) continue;
            JsonObject box = new JsonObject();
            box.addProperty("id", population.name());
            box.addProperty("label", population.toString());
            box.addProperty("p5", spread.valueAt(0.05));
            box.addProperty("p25", spread.valueAt(0.25));
            box.addProperty("p50", spread.valueAt(0.5));
            box.addProperty("p75", spread.valueAt(0.75));
            box.addProperty("p95", spread.valueAt(0.95));
            boxes.add(box);

            // Percentiles are taken only for winners and all players; the losers box is drawn
            // without one.
            if (!Double.isNaN(mine)) {
                if (population == CompareToSelfDistribution.WINNING) {
                    winningPercentile = spread.percentileOf(mine);
                } else if (population == CompareToSelfDistribution.ALL) {
                    allPercentile = spread.percentileOf(mine);
                }
            }
        }
        // Rows with no boxes or a non-finite own value get no chart fields, and any percentiles
        // found above are dropped.
        if (boxes.isEmpty() || Double.isNaN(mine) || Double.isInfinite(mine)) return;
        row.add("boxes", boxes);
        row.addProperty("you", mine);
        row.addProperty("percent", stat.isPercent());
        // the range the player's own figure may really sit in, and how sure it is
        Certainty certainty = certaintyFor(stat, mine);
        // A NaN low bound means no range could be found, and the page then shows the point alone.
        if (certainty != null && !Double.isNaN(certainty.getLow())) {
            row.addProperty("youLow", certainty.getLow());
            row.addProperty("youHigh", certainty.getHigh());
            row.addProperty("youSure", CertaintyJson.gradeWords(certainty.getGrade()));
        }
        // The place text needs both percentiles; if either population lacked a spread it is left
        // out.
        if (winningPercentile != null && allPercentile != null) {
            row.addProperty("place", percentilePlace(winningPercentile, allPercentile));
        }
    }

    /**
     * Describes where the player lands among winners and among all players.
     * Each percentile below 50 is counted from the other end.
     */
    static String percentilePlace(double frontPercentile, double tailPercentile) {
        // For example, 72.4 and 38.9 give front true and tail false, places 72 and floor(61.1) =
        // 61, and the higherlower key.
        boolean front = frontPercentile >= 50;
        boolean tail = tailPercentile >= 50;
        long frontPlace = (long) Math.floor(front ? frontPercentile : 100 - frontPercentile);
        long tailPlace = (long) Math.floor(tail ? tailPercentile : 100 - tailPercentile);
        final String key;
        if (front) {
            key = tail ? "comparetoself.percentile" : "comparetoself.percentile.higherlower";
        } else {
            key = tail ? "comparetoself.percentile.lowerhigher" : "comparetoself.percentile.lower";
        }
        return Translations.get(key, frontPlace, tailPlace);
    }

    private Certainty certaintyFor(ComparisonRows.Row stat, double mine) {
        HUDStatistic hud = stat.getHudStatistic();
        if (hud == null) return null;
        // The average-take statistic gets its range from an average over the hand count. Every
        // other row needs to be a percentage with both a numerator and a denominator.
        if (hud == HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS) {
            return Certainty.forAverage(mine, 90.0, ComparisonRows.handCount(statistics));
        }
        if (!stat.isPercent() || hud.getNumerator() == null || hud.getDenominator() == null) {
            return null;
        }
        return Certainty.forRatio(statistics.getValue(hud.getNumerator()),
                statistics.getValue(hud.getDenominator()), ComparisonRows.handCount(statistics));
    }

    private Double figureFor(CompareToSelfDistribution distribution, CompareToSelfOption option, int statIndex) {
        Map<String, Double[]> source = globalFigures;
        if (source == null) return null;
        Double[] figures = source.get(distribution.name() + "_" + option.name());
        // A missing entry, or an array too short for the index, gives null, which is shown as
        // "---".
        return figures == null || figures.length <= statIndex ? null : figures[statIndex];
    }

    private static String formatValue(Double value, boolean percent) {
        // Also reached for missing population figures, so absent data shows as dashes rather than
        // zero.
        if (value == null) return "---";
        return percent ? NumberFormats.getIntegerPercentFormat(true).format(value)
                : NumberFormats.getTwoDecimalNumberFormat().format(value);
    }

    /**
     * All fixed texts are sent with every JSON message, so the page needs no translations of its
     * own.
     */
    private JsonObject buildLabels() {
        JsonObject labels = new JsonObject();
        labels.addProperty("legend", Translations.get("comparetoself.legend"));
        labels.addProperty("you", Translations.get("comparetoself.stats.my.stats"));
        labels.addProperty("spreadHeading", Translations.get("comparetoself.column.spread"));
        labels.addProperty("wordsHeading", Translations.get("comparetoself.column.words"));
        JsonObject key = new JsonObject();
        key.addProperty("title", Translations.get("comparetoself.key.title"));
        key.addProperty("p5", Translations.get("comparetoself.key.p5"));
        key.addProperty("box", Translations.get("comparetoself.key.box"));
        key.addProperty("median", Translations.get("comparetoself.key.median"));
        key.addProperty("p95", Translations.get("comparetoself.key.p95"));
        key.addProperty("me", Translations.get("comparetoself.key.me"));
        key.addProperty("range", Translations.get("comparetoself.key.range"));
        labels.add("key", key);
        JsonArray populations = new JsonArray();
        for (CompareToSelfDistribution population : SPREAD_POPULATIONS) {
            JsonObject o = new JsonObject();
            o.addProperty("id", population.name());
            o.addProperty("label", population.toString());
            populations.add(o);
        }
        labels.add("populations", populations);
        labels.addProperty("unreleased", Translations.get("comparetoself.stats.release.info"));
        labels.addProperty("submit", Translations.get("comparetoself.stats.submit.statistics"));
        labels.addProperty("copy", Translations.get("handreplayer.copytoclipboard"));
        labels.addProperty("hands", Translations.get("comparetoself.handsplayed"));
        labels.addProperty("submitWhy", Translations.get("comparetoself.stats.submit.why"));
        // "near the winners" lead-ins for the rendered words
        labels.addProperty("nearWinners", Translations.get("comparetoself.position.winners"));
        labels.addProperty("nearLosers", Translations.get("comparetoself.position.losers"));
        return labels;
    }

    @Override
    protected String handleMessage(String message) {
        try {
            JsonObject o = JsonParser.parseString(message).getAsJsonObject();
            String type = o.has("type") ? o.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    // Before the first report the page is told "pending", and the full data comes
                    // later through the callback's sendToBrowser.
                    if (statistics == null) {
                        SwingUtilities.invokeLater(this::loadStatistics);
                        return "{\"status\":\"pending\"}";
                    }
                    return buildJson();
                case "submit":
                    SwingUtilities.invokeLater(() -> {
                        // Reporting is allowed before the scheduler starts. The reload then
                        // fetches a fresh report, while the page keeps the old one until the
                        // callback replaces it.
                        Preferences.setBoolean(UserDefaults.STATISTICS_REPORTING_ALLOWED, true);
                        StatisticsReportScheduler.start();
                        loadStatistics();
                    });
                    return "{\"status\":\"ok\"}";
                case "copy":
                    SwingUtilities.invokeLater(() -> ClipboardUtils.copyText(clipboardText()));
                    return "{\"status\":\"ok\"}";
                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException ex) {
            Log.error("Bad request from the global comparison page: " + message, ex);
            return null;
        }
    }

    /** Plain-text copy of the table for the clipboard. */
    String clipboardText() {
        // Builds the rows afresh, so in the submit or unreleased state each line holds only the
        // label and the player's value. Before any report only the heading line is written.
        StringBuilder text = new StringBuilder();
        text.append(getTitle()).append(", ").append(tableType).append(", ").append(statisticsType).append('\n');
        for (JsonElement element : buildRows()) {
            JsonObject row = element.getAsJsonObject();
            text.append(row.get("label").getAsString())
                    .append(", ").append(row.get("mine").getAsString());
            // Keys are checked one by one because chart rows have them and other rows do not.
            for (String key : new String[]{"winners", "all", "losers"}) {
                if (row.has(key)) {
                    text.append(", ").append(row.get(key).getAsString());
                }
            }
            text.append('\n');
        }
        return text.toString();
    }
}
