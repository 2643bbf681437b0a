/*
 * Shows the bankroll chart through the Swing chart, or through a page fed with JSON once a browser
 * is attached. With a browser, a filter change triggers a background database query; its result
 * becomes a payload that is cached and pushed to the page. On "ready", the page gets the cached
 * payload, or a load starts and the reply says it is pending. The page's other requests store the
 * trendline choice, save an exported image or print.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.RingGameBankrollChart;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.chart.BankrollSeries;
import com.ixmemex.evlador.chart.TrendLineCalculator;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.model.ringgame.GameRecord;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The ring game bankroll line chart as a web page (line-chart.html): the running total of the
 * winnings, hand by hand, from the starting bankroll, with its trendline.
 */
public final class RingGameBankrollScreen extends WebScreenHost {

    /** The filter last applied; null until the first filter change. */
    private volatile FilterSet filter;

    /** The last payload built, replayed when the page asks again. */
    private volatile String cachedJson;

    public RingGameBankrollScreen(String id, String title) {
        super(id, title, "line-chart.html");
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new RingGameBankrollChart();
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        // The filter is stored even on the Swing path, so a page attached later can load with it
        // on its first "ready".
        this.filter = filterSet;
        if (!isBrowserAttached()) {
            AbstractTabPanel screen = getSwingScreen();
            if (screen != null) {
                screen.applyFilter(filterSet);
            }
            return;
        }
        loadChart();
    }

    /** Queries the hands for the applied filter in the background, then sends the chart. */
    private void loadChart() {
        // Read once into a local, so the null check and the query use the same filter even if
        // applyFilter runs meanwhile.
        FilterSet current = filter;
        if (current == null) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // Every call starts its own query; when two overlap, whichever finishes last leaves its
        // payload in cachedJson.
        new DatabaseQueryRunner<>(AnalysisRepository.getGameRecords(current), (List<GameRecord> records) -> {
            // The elapsed time runs from before the query was queued to the arrival of its result,
            // before the payload is built.
            cachedJson = buildChartJson(records, System.currentTimeMillis() - startTime);
            sendToBrowser(cachedJson);
            return null;
        }).execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    protected String handleMessage(String message) {
        try {
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            String type = request.has("type") ? request.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    // A cached payload is replayed as it is, including the trendline flag it was
                    // built with.
                    if (cachedJson != null) {
                        return cachedJson;
                    }
                    loadChart();
                    // The real payload arrives later through sendToBrowser, once the query
                    // finishes.
                    return "{\"status\":\"pending\"}";
                case "trendline":
                    // Only the preference is stored; a payload reads the flag from it when that
                    // payload is next built.
                    Preferences.setBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_TRENDLINE,
                            request.get("value").getAsBoolean());
                    return "{\"status\":\"ok\"}";
                case "export":
                    saveChartPng(request.get("png").getAsString());
                    return "{\"status\":\"ok\"}";
                case "print":
                    // Printing is queued on the Swing event thread, while the reply goes back at
                    // once.
                    SwingUtilities.invokeLater(this::printPage);
                    return "{\"status\":\"ok\"}";
                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException e) {
            // An absent "value" or "png" field, or a message that is not a JSON object, ends up
            // here and is answered with null.
            Log.error("Bad request from the ring game bankroll page: " + message, e);
            return null;
        }
    }

    private String buildChartJson(List<GameRecord> records, long elapsedMillis) {
        int startingBankroll = Preferences.getInt(UserDefaults.STARTING_BANKROLL);
        // Row 0 holds the x positions and row 1 the running totals, one entry per point.
        double[][] chartData = BankrollSeries.create(records, startingBankroll).getTotalWinnings();
        JsonObject payload = new JsonObject();
        payload.addProperty("title", getTitle());
        payload.addProperty("xLabel", Translations.translate("bankrollchart.handsplayed"));
        payload.addProperty("seriesLabel", Translations.translate("bankrollchart.totalwinnings"));
        payload.addProperty("trendLabel", Translations.translate("bankrollchart.trendline"));
        payload.addProperty("currency", Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
        payload.addProperty("count", records.size());
        payload.addProperty("emptyLabel", Translations.translate("webscreen.empty.chart"));
        // The starting bankroll is stored in hundredths, so 25000 gives a "start" of 250.0.
        payload.addProperty("start", startingBankroll / 100.0);
        payload.addProperty("trendline", Preferences.getBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_TRENDLINE));
        // Above MAX_POINTS the series is thinned for display and its x positions go out in "xs".
        // Otherwise "xs" is left out and the page gets only the values.
        boolean sampled = chartData[0].length > BankrollChartPage.MAX_POINTS;
        payload.addProperty("sampled", sampled);
        double[][] displayData = sampled ? BankrollChartPage.sampleSeries(chartData, BankrollChartPage.MAX_POINTS) : chartData;
        JsonArray values = new JsonArray();
        JsonArray xs = new JsonArray();
        for (int index = 0; index < displayData[0].length; index++) {
            values.add(displayData[1][index]);
            // X positions are truncated to int.
            xs.add((int) displayData[0][index]);
        }
        payload.add("values", values);
        if (sampled) {
            payload.add("xs", xs);
        }
        // The trendline is fitted to the full series rather than the thinned one, and only the
        // first two values of its second row are sent.
        double[][] trendLine = new TrendLineCalculator().computeTrendLine(chartData);
        JsonArray trend = new JsonArray();
        trend.add(trendLine[1][0]);
        trend.add(trendLine[1][1]);
        payload.add("trend", trend);
        // Milliseconds become seconds: 1530 gives 1.53.
        payload.addProperty("elapsed", elapsedMillis / 1000.0);
        payload.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return payload.toString();
    }
}
