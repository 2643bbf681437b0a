package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.TournamentBankrollPanel;
import com.ixmemex.evlador.chart.TrendLineCalculator;
import com.ixmemex.evlador.database.Database;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.BankrollChartWorker;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * The tournament bankroll line chart as a web page, with an optional trendline.
 *
 * <p>A series longer than {@link #MAX_POINTS} is reduced for drawing only: a
 * bucketed (min/max-preserving) sample is drawn, while the trendline is fitted to
 * the full series.
 */
public final class BankrollChartPage extends WebScreenHost {

    /** The drawn-point cap beyond which the series is downsampled for drawing. */
    static final int MAX_POINTS = 8000;

    /** The filter last applied (null until the first filter change), kept so every push
     *  reruns the query against the right conditions. */
    private volatile FilterSet filter;

    /** The last payload built, replayed when the page asks for its snapshot again. */
    private volatile String cachedJson;

    public BankrollChartPage(String pageId, String swingScreenClassName) {
        super(pageId, swingScreenClassName, "line-chart.html");
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new TournamentBankrollPanel();
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        // Stored before the attach check so a later "ready" or re-attach queries with the newest
        // filter.
        this.filter = filterSet;
        // While the page is detached, forward the filter to the Swing screen instead.
        if (!isBrowserAttached()) {
            AbstractTabPanel screen = getSwingScreen();
            if (screen != null) {
                screen.applyFilter(filterSet);
            }
            return;
        }
        loadChart();
    }

    /**
     * Queries the winnings for the applied filter in the background, then builds,
     * caches and sends the payload.
     */
    private void loadChart() {
        FilterSet current = filter;
        // Nothing has been applied yet, so there is nothing to query. "ready" then stays pending
        // until a filter arrives.
        if (current == null) {
            return;
        }
        long startTime = System.currentTimeMillis();
        FutureTask<List<Integer>> queryTask = Database.HandsQuery.createTask(current);
        Function<List<Integer>, Void> replier = (List<Integer> winningsList) -> {
            // Elapsed time covers the queue wait and the query, measured from when the task was
            // created.
            String json = buildBankrollJson(winningsList, System.currentTimeMillis() - startTime);
            cachedJson = json;
            sendToBrowser(json);
            return null;
        };
        new DatabaseQueryRunner<>(queryTask, replier)
                .execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    protected String handleMessage(String message) {
        try {
            JsonObject request =
                    JsonParser.parseString(message).getAsJsonObject();
            String type = request.has("type") ? request.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    // Replay the last payload, else build one for the applied filter.
                    if (cachedJson != null) {
                        return cachedJson;
                    }
                    loadChart();
                    return "{\"status\":\"pending\"}";
                case "trendline":
                    Preferences.setBoolean(
                            UserDefaults.TOURNAMENT_BANKROLL_INCLUDE_TRENDLINE,
                            request.get("value").getAsBoolean());
                    return "{\"status\":\"ok\"}";
                case "export":
                    saveChartPng(request.get("png").getAsString());
                    return "{\"status\":\"ok\"}";
                case "print":
                    SwingUtilities.invokeLater(this::printPage);
                    return "{\"status\":\"ok\"}";
                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException e) {
            Log.error("Bad request from tournament bankroll page: " + message, e);
            return null;
        }
    }

    private String buildBankrollJson(List<Integer> winningsList, long elapsedMillis) {
        int startingBankroll = Preferences.getInt(UserDefaults.STARTING_BANKROLL);
        // Row 0 of the chart data holds X values and row 1 holds bankroll values. The starting
        // bankroll is stored in cents, as shown by the /100.0 below.
        double[][] chartData = BankrollChartWorker.buildChartData(winningsList, startingBankroll);
        int realPoints = chartData[0].length;

        JsonObject payload = new JsonObject();
        // The tab's title.
        payload.addProperty("title", getTitle());
        payload.addProperty("xLabel", Translations.translate("bankrollchart.tournamentsplayed"));
        payload.addProperty("seriesLabel", Translations.translate("bankrollchart.totalwinnings"));
        payload.addProperty("trendLabel", Translations.translate("bankrollchart.trendline"));
        payload.addProperty("currency", Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
        payload.addProperty("count", winningsList.size());
        payload.addProperty("emptyLabel", Translations.translate("webscreen.empty.chart"));
        payload.addProperty("countedNoun",
                Translations.translate("bankrollchart.tournamentsplayed").toLowerCase());
        payload.addProperty("start", startingBankroll / 100.0);
        payload.addProperty("trendline", Preferences.getBoolean(
                UserDefaults.TOURNAMENT_BANKROLL_INCLUDE_TRENDLINE));
        // Sampling only starts above MAX_POINTS. Unsampled payloads omit "xs" and the page indexes
        // values by position.
        boolean sampled = realPoints > MAX_POINTS;
        payload.addProperty("sampled", sampled);
        double[][] displayData = sampled ? sampleSeries(chartData, MAX_POINTS) : chartData;
        JsonArray values = new JsonArray();
        for (int index = 0; index < displayData[0].length; index++) {
            values.add(displayData[1][index]);
        }
        payload.add("values", values);
        // A sampled series carries the true X positions of its kept points.
        if (sampled) {
            JsonArray xCells = new JsonArray();
            for (int index = 0; index < displayData[0].length; index++) {
                xCells.add((int) displayData[0][index]);
            }
            payload.add("xs", xCells);
        }
        // The trendline is fitted to the full series, not the drawing copy.
        if (winningsList.isEmpty()) {
            payload.add("trend", JsonNull.INSTANCE);
        } else {
            double[][] trendLine = new TrendLineCalculator().computeTrendLine(chartData);
            JsonArray trend = new JsonArray();
            trend.add(trendLine[1][0]);
            trend.add(trendLine[1][1]);
            payload.add("trend", trend);
        }
        payload.addProperty("elapsed", elapsedMillis / 1000.0);
        payload.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return payload.toString();
    }

    /**
     * Bucketed downsampling preserving the visual envelope. The series is split into
     * {@code maxPoints / 2} buckets; per bucket the minimum and maximum points are kept
     * (in their original order, deduplicated when they coincide), and the true first and
     * last points are always kept. Each kept point retains its real X value.
     */
    static double[][] sampleSeries(double[][] chartData, int maxPoints) {
        int size = chartData[0].length;
        int buckets = Math.max(1, maxPoints / 2);
        // The first and last points are excluded from the buckets. For example, 20002 points with
        // 8000 max give 4000 buckets of 5 points.
        double bucketSize = (size - 2) / (double) buckets;
        // The capacity is the two endpoints plus at most two points per bucket, so the result
        // never exceeds maxPoints + 2.
        double[] xs = new double[2 + 2 * buckets];
        double[] ys = new double[2 + 2 * buckets];
        int out = 0;
        xs[out] = chartData[0][0];
        ys[out] = chartData[1][0];
        out++;
        for (int bucket = 0; bucket < buckets; bucket++) {
            int from = 1 + (int) Math.floor(bucket * bucketSize);
            // Clamped so no bucket reaches the last point, which is appended separately. Buckets
            // that come out empty for short series are skipped.
            int to = Math.min(size - 1, 1 + (int) Math.floor((bucket + 1) * bucketSize));
            if (from >= to) {
                continue;
            }
            int minIndex = from;
            int maxIndex = from;
            for (int index = from + 1; index < to; index++) {
                if (chartData[1][index] < chartData[1][minIndex]) {
                    minIndex = index;
                }
                if (chartData[1][index] > chartData[1][maxIndex]) {
                    maxIndex = index;
                }
            }
            // Min and max are emitted in index order so the line keeps its left-to-right shape.
            int first = Math.min(minIndex, maxIndex);
            int second = Math.max(minIndex, maxIndex);
            xs[out] = chartData[0][first];
            ys[out] = chartData[1][first];
            out++;
            if (second != first) {
                xs[out] = chartData[0][second];
                ys[out] = chartData[1][second];
                out++;
            }
        }
        xs[out] = chartData[0][size - 1];
        ys[out] = chartData[1][size - 1];
        out++;
        double[][] result = new double[2][out];
        System.arraycopy(xs, 0, result[0], 0, out);
        System.arraycopy(ys, 0, result[1], 0, out);
        return result;
    }
}
