package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.RingGameAllInEquityChart;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.TournamentAllInEquityPanel;
import com.ixmemex.evlador.chart.AllInEquitySeries;
import com.ixmemex.evlador.chart.AllInEquityUnit;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.customformulas.PositionStatsQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.AllInEquityChart;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.model.AllInPosition;
import com.ixmemex.evlador.model.HandRecord;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * The all-in equity line-chart window for a ring-game or tournament table
 * type.
 *
 * <p>It charts, hand by hand, the total <em>winnings</em> against the
 * <em>all-in equity</em> value of the filtered hands, in money relative to
 * the starting bankroll, big blinds, or tournament chips.</p>
 */
public final class AllInEquityChartPage extends WebScreenHost {

    /** Downsampling cap keeping the JSON payload small on large filters. */
    private static final int MAX_SAMPLES = 8000;

    private final TableType tableType;

    /** The current filter, retained so unit toggles re-run the query. */
    private volatile FilterSet currentFilter;

    /** The fully built response, set the moment the chart data lands. */
    private volatile String cachedResponse;

    /**
     * Creates the all-in equity chart window for one table type.
     *
     * @param screenType the screen identifier
     * @param windowTitle the window title
     * @param tableType the table type whose all-in equities feed the chart
     */
    public AllInEquityChartPage(String screenType, String windowTitle, TableType tableType) {
        super(screenType, windowTitle, "line-chart.html");
        this.tableType = tableType;
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return tableType == TableType.TOURNAMENTS ? new TournamentAllInEquityPanel()
                : new RingGameAllInEquityChart();
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        // The filter is stored in both the browser and Swing cases, so a later "ready" or unit
        // toggle can re-run the query against it.
        currentFilter = filterSet;
        if (!isBrowserAttached()) {
            // Without a browser the filter goes to the Swing screen instead.
            AbstractTabPanel swing = getSwingScreen();
            if (swing != null) {
                swing.applyFilter(filterSet);
            }
            return;
        }
        loadChart();
    }

    /**
     * Returns the JSON reply for one browser message, or null when the message cannot be parsed or
     * lacks a field it needs.
     */
    @Override
    protected String handleMessage(String messageJson) {
        try {
            JsonObject message = JsonParser.parseString(messageJson).getAsJsonObject();
            // A message with no type falls through to the "unknown" reply.
            String type = message.has("type") ? message.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    // Answer with the data if it has landed; otherwise start the query.
                    if (cachedResponse != null) {
                        return cachedResponse;
                    }
                    loadChart();
                    return "{\"status\":\"pending\"}";

                case "toggle":
                    // The unit checkbox stores the unit preference and re-runs the query.
                    String toggleId = message.get("id").getAsString();
                    boolean on = message.get("value").getAsBoolean();
                    // Only the toggle id that belongs to this table type is honoured. Any other id
                    // is acknowledged with "ok" but changes nothing.
                    if (tableType == TableType.TOURNAMENTS && "chips".equals(toggleId)) {
                        Preferences.setBoolean(
                                UserDefaults.SHOW_TOURNAMENT_ALL_IN_EQUITY_CHART_IN_CHIPS, on);
                        loadChart();
                    } else if (tableType != TableType.TOURNAMENTS && "bb".equals(toggleId)) {
                        Preferences.setBoolean(
                                UserDefaults.SHOW_ALL_IN_EQUITY_CHART_IN_BIG_BLINDS, on);
                        loadChart();
                    }
                    return "{\"status\":\"ok\"}";

                case "export":
                    saveChartPng(message.get("png").getAsString());
                    return "{\"status\":\"ok\"}";

                case "print":
                    // The print is posted to the Swing event thread rather than run on the thread
                    // handling the message.
                    SwingUtilities.invokeLater(() -> printPage());
                    return "{\"status\":\"ok\"}";

                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException e) {
            // The raw message is logged in full to help trace malformed requests.
            Log.error("Bad request from the all-in equity page: " + messageJson, e);
            return null;
        }
    }

    /** Runs the all-in equity query off-thread, then builds and sends the chart response. */
    private void loadChart() {
        // The filter is read once into a local so the query and its callback both use the same
        // filter, even if another filter is applied while the query runs.
        FilterSet filterSet = currentFilter;
        // Nothing has been filtered yet, so there is nothing to query. The chart is sent later,
        // when applyFilter runs.
        if (filterSet == null) {
            return;
        }
        // The start time is taken before the task is queued, so the reported elapsed time includes
        // any wait in the database queue.
        long startedAtMillis = System.currentTimeMillis();
        FutureTask<List<HandRecord>> allInEquityQuery = AnalysisRepository.createAllInEquityTask(filterSet, tableType);
        // Both queries run inside one outer task, so the callback gets the hands and positions
        // together, in a two-element array of hand list then position list.
        FutureTask<Object[]> task = new FutureTask<>(() -> {
            // The inner task is run on this worker thread rather than submitted separately, so
            // get() below never blocks waiting for another thread.
            allInEquityQuery.run();
            List<HandRecord> handRecords = allInEquityQuery.get();
            // Ring games have no per-position breakdown.
            List<AllInPosition> positions = tableType == TableType.TOURNAMENTS
                    ? PositionStatsQueries.loadPositionStats(filterSet) : null;
            return new Object[] { handRecords, positions };
        });
        // The callback casts the array slots back to their types, so the order of the array built
        // above must stay fixed.
        new DatabaseQueryRunner<>(task, (Function<Object[], Void>) results -> {
            String json = buildChartJson((List<HandRecord>) results[0],
                    (List<AllInPosition>) results[1],
                    System.currentTimeMillis() - startedAtMillis);
            // The cache is set before sending, so a "ready" message that arrives afterwards gets
            // this payload without starting another query.
            cachedResponse = json;
            sendToBrowser(json);
            return null;
        }).execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Builds the line-chart response from the all-in equity hands. The start
     * value carries the starting bankroll only in money mode; big blinds and
     * chips start from zero.
     */
    private String buildChartJson(List<HandRecord> handRecords, List<AllInPosition> positions,
            long elapsedMillis) {
        // The bankroll preference is stored in cents. It is divided by 100 for the start value
        // below, so 150000 gives a start of 1500.0.
        int startingBankroll = Preferences.getInt(UserDefaults.STARTING_BANKROLL);
        // The unit is read from the stored preference each time, so a toggle takes effect on the
        // next build.
        AllInEquityUnit unit = AllInEquityChart.resolveUnit(tableType);
        boolean isMoney = unit == AllInEquityUnit.MONEY;

        //noinspection EnhancedSwitchMigration
        double[][] winningsSeries;
        // Each unit has its own series builder. Only money mode takes the starting bankroll. As in
        // the Swing chart, the "equity" builders add up the takes and the "winnings" builders the
        // all-in equity values.
        switch (unit) {
            case MONEY: winningsSeries = AllInEquitySeries.equitySeriesFrom(startingBankroll, handRecords); break;
            case BIG_BLINDS: winningsSeries = AllInEquitySeries.bigBlindEquitySeries(handRecords); break;
            case CHIPS: winningsSeries = AllInEquitySeries.equitySeries(handRecords); break;
            default: throw new AssertionError(unit);
        }
        //noinspection EnhancedSwitchMigration
        double[][] equitySeries;
        switch (unit) {
            case MONEY: equitySeries = AllInEquitySeries.winningsSeriesFrom(startingBankroll, handRecords); break;
            case BIG_BLINDS: equitySeries = AllInEquitySeries.bigBlindWinningsSeries(handRecords); break;
            case CHIPS: equitySeries = AllInEquitySeries.winningsSeries(handRecords); break;
            default: throw new AssertionError(unit);
        }

        JsonObject chart = new JsonObject();
        chart.addProperty("title", getTitle());
        chart.addProperty("xLabel", Translations.get("allinequitychart.handsplayed"));
        chart.addProperty("currency", isMoney ? Preferences.getString(UserDefaults.CURRENCY_SYMBOL) : "");
        if (!isMoney) {
            JsonObject unitJson = new JsonObject();
            unitJson.addProperty("label", unit == AllInEquityUnit.CHIPS
                    ? Translations.get("allinequitychart.chips") : "BB");
            // Chips are shown as whole numbers and big blinds with two decimals.
            unitJson.addProperty("decimals", unit == AllInEquityUnit.CHIPS ? 0 : 2);
            chart.add("unit", unitJson);
        }
        chart.addProperty("count", handRecords.size());
        chart.addProperty("emptyLabel", Translations.get("webscreen.empty.chart"));
        chart.addProperty("countedNoun",
                Translations.get("allinequitychart.handsplayed").toLowerCase());
        // Non-money units start at zero, matching the series builders for those units, which take
        // no bankroll.
        chart.addProperty("start", isMoney ? startingBankroll / 100.0 : 0.0);
        // Row 0 of each series holds the x values. Once there are more than 8000 points, only the
        // positions picked by sampleSeries are plotted.
        boolean sampled = winningsSeries[0].length > MAX_SAMPLES;
        chart.addProperty("sampled", sampled);
        // The x positions kept by downsampling, or null when every hand is plotted.
        int[] sampledMarkers = sampled
                ? ChartJson.toIntArray(BankrollChartPage.sampleSeries(winningsSeries, MAX_SAMPLES))
                : null;

        JsonArray series = new JsonArray();
        // Both series use the same sampled positions, so their points line up on the x axis.
        series.add(ChartJson.seriesFromData("winnings",
                Translations.get("allinequitychart.totalwinnings"), winningsSeries, sampledMarkers));
        series.add(ChartJson.seriesFromData("equity",
                Translations.get("allinequitychart.allinequityvalue"), equitySeries, sampledMarkers));
        chart.add("series", series);

        // Mirror the winnings series as the single-series values and label.
        chart.add("values", series.get(0).getAsJsonObject().get("values"));
        chart.addProperty("seriesLabel", Translations.get("allinequitychart.totalwinnings"));

        chart.addProperty("gap", true);
        // The headline needs a final point, so it is left out when there are no hands.
        if (!handRecords.isEmpty()) {
            double winningsFinal = winningsSeries[1][winningsSeries[1].length - 1];
            double equityFinal = equitySeries[1][equitySeries[1].length - 1];
            // The sign decides which message is shown and the amount is always positive. For
            // example, winnings of 40 against an equity of 55 reads "below" with an amount of 15.
            boolean belowEquity = winningsFinal - equityFinal < 0;
            String amount;
            //noinspection EnhancedSwitchMigration
            switch (unit) {
                case MONEY: amount = NumberFormats.getCurrencyFormat(
                        Preferences.getString(UserDefaults.CURRENCY_SYMBOL))
                        .format(Math.abs(winningsFinal - equityFinal)); break;
                case BIG_BLINDS: amount = String.format(Locale.getDefault(),
                        "%.2f BB", Math.abs(winningsFinal - equityFinal)); break;
                case CHIPS: amount = String.format(Locale.getDefault(), "%,.0f %s",
                        Math.abs(winningsFinal - equityFinal),
                        Translations.get("allinequitychart.chips")); break;
                default: throw new AssertionError(unit);
            }
            chart.addProperty("headline", Translations.get(belowEquity
                    ? "allinequitychart.headline.below" : "allinequitychart.headline.above", amount));
            chart.addProperty("headlineNote", Translations.get("allinequitychart.headline.note"));
        }
        if (sampledMarkers != null) {
            JsonArray markers = new JsonArray();
            for (int index : sampledMarkers) {
                markers.add(index);
            }
            chart.add("xs", markers);
        }

        // The unit toggle, showing which unit the chart is in.
        JsonArray toggles = new JsonArray();
        JsonObject unitToggle = new JsonObject();
        if (tableType == TableType.TOURNAMENTS) {
            unitToggle.addProperty("id", "chips");
            unitToggle.addProperty("label", Translations.get("allinequitychart.showintournamentchips"));
            unitToggle.addProperty("on", unit == AllInEquityUnit.CHIPS);
        } else {
            unitToggle.addProperty("id", "bb");
            unitToggle.addProperty("label", Translations.get("allinequitychart.showinbb"));
            unitToggle.addProperty("on", unit == AllInEquityUnit.BIG_BLINDS);
        }
        toggles.add(unitToggle);
        chart.add("toggles", toggles);

        // Tournaments only: the all-in equity broken down by position.
        if (positions != null && !handRecords.isEmpty()) {
            chart.add("breakdown", AllInByPositionJson.buildByPosition(positions, unit));
        }

        // Milliseconds are converted to seconds, so 2500 becomes 2.5.
        chart.addProperty("elapsed", elapsedMillis / 1000.0);
        chart.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return chart.toString();
    }
}
