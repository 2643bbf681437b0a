/*
 * Shows detailed statistics in a web page, falling back to a Swing DetailedStatisticsPage when no
 * browser is attached. applyFilter stores the filter; with a browser attached it starts a
 * medium-priority report load. When the load finishes, the payload is cached and sent to the page.
 * A "ready" request returns the cached payload, or schedules a load on the Swing event thread and
 * replies "pending". Trend requests go to TrendJsonBuilder, and screen switches are handed to the
 * main window.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.DetailedStatisticsPage;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * The detailed statistics screen, rendered by {@code data-table.html}. It
 * loads the {@link PlayerStatisticsReport} for the current filter through
 * {@link TableStatsService#loadTableStats(FilterSet, TableType)} and answers
 * the page's requests (ready, stat trends and screen switches).
 */
public final class DetailedStatsPage extends WebScreenHost {

    private final MainWindow mainWindow;
    private final TableType tableType;
    /**
     * Written by applyFilter and read by loadReport and by trend requests, which may run on other
     * threads.
     */
    private volatile FilterSet filter;
    /**
     * Null until the first load finishes. Afterwards it holds the last payload until the next load
     * replaces it.
     */
    private volatile String cachedJson;

    public DetailedStatsPage(MainWindow mainWindow, String filterName, TableType tableType) {
        super(filterName, Translations.get("sourcelist.detailedstatistics"), "data-table.html");
        this.mainWindow = mainWindow;
        this.tableType = tableType;
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new DetailedStatisticsPage(tableType);
    }

    @Override
    public void applyFilter(FilterSet newFilter) {
        // Stored even without a browser, so a later "ready" request loads the report for this
        // filter.
        this.filter = newFilter;
        // Without the web view, hand the filter to the Swing screen if there is one.
        if (!isBrowserAttached()) {
            AbstractTabPanel swing = getSwingScreen();
            if (swing != null) {
                swing.applyFilter(newFilter);
            }
            return;
        }
        loadReport();
    }

    /**
     * Loads the report for the current filter and pushes it to the page.
     */
    private void loadReport() {
        // Read once so the whole load uses one filter even if applyFilter replaces the field
        // meanwhile.
        FilterSet f = this.filter;
        // Before any filter has been applied nothing is loaded, so "ready" keeps answering
        // "pending".
        if (f == null) {
            return;
        }
        FutureTask<PlayerStatisticsReport> task =
                TableStatsService.getInstance().loadTableStats(f, tableType);
        Function<PlayerStatisticsReport, Void> setter = stats -> {
            // The page title, the "only" flag and the theme mode are added to the payload; the
            // cached string is what later "ready" requests receive.
            JsonObject payload = StatsJson.buildStatsPayload(null, stats);
            payload.addProperty("title", getTitle());
            payload.addProperty("only", true);
            payload.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
            cachedJson = payload.toString();
            sendToBrowser(cachedJson);
            return null;
        };
        new DatabaseQueryRunner<>(task, setter).execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    protected String handleMessage(String json) {
        try {
            JsonObject msg = JsonParser.parseString(json).getAsJsonObject();
            String type = msg.has("type") ? msg.get("type").getAsString() : "";
            switch (type) {
                case "ready": {
                    if (cachedJson == null) {
                        // The load is started on the Swing event thread; its result reaches the
                        // page later through sendToBrowser.
                        SwingUtilities.invokeLater(this::loadReport);
                        return "{\"status\":\"pending\"}";
                    }
                    return cachedJson;
                }
                case "statTrend":
                    return TrendJsonBuilder.requestTrend(msg, filter, tableType, this::sendToBrowser);
                case "screen":
                    // "id" is read without a presence check; when it is missing, the resulting
                    // NullPointerException is caught below, logged and answered with null.
                    String id = msg.get("id").getAsString();
                    SwingUtilities.invokeLater(() -> mainWindow.selectScreen(id));
                    return "{\"status\":\"ok\"}";
                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException e) {
            Log.error("Bad request from the detailed statistics page: " + json, e);
            return null;
        }
    }
}
