/*
 * Builds the data behind the self-comparison page. applyFilter stores the main window's filter
 * and, when a browser is attached, loadComparison narrows that filter into two day spans, reads
 * the statistics of both on a DatabaseQueryRunner at MEDIUM priority, and sends the combined JSON
 * to the page. The filter and the last payload are shared between these paths and the page's
 * messages, hence volatile. Nothing loads until a filter has arrived.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.filter.DaySpanFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DateFormatter2;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.concurrent.FutureTask;

import org.joda.time.LocalDate;

/**
 * Compares the player with himself: the statistics of the last 30 days beside those of the 90
 * days before them, for one table type, under the current filter (self-comparison.html).
 */
public final class SelfComparisonScreen extends WebScreenHost {

    private final TableType tableType;
    /**
     * Null until the first applyFilter; while it is null, loadComparison returns without reading
     * anything.
     */
    private volatile FilterSet filter;
    /**
     * The last payload sent, so a page that loads again gets it at once on "ready". It is only
     * replaced, never cleared, so after a new filter the old payload is served until the new load
     * finishes.
     */
    private volatile String cachedJson;

    public SelfComparisonScreen(TableType tableType) {
        // The id carries the table type's name, so each table type gets a screen id of its own.
        super("selfComparison." + tableType.name(), Translations.get("selfcomparison.title"), "self-comparison.html");
        this.tableType = tableType;
    }

    /** There is no Swing screen for this comparison. */
    @Override
    protected AbstractTabPanel createSwingScreen() {
        return null;
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        this.filter = filterSet;
        // Without a browser the filter is only stored, and the page's later "ready" message starts
        // the load.
        if (isBrowserAttached()) {
            loadComparison();
        }
    }

    /** Reads both periods, the older first, then sends them to the page. */
    private void loadComparison() {
        // Read once into a local, so both periods are built from the same filter even if
        // applyFilter replaces it meanwhile.
        FilterSet base = filter;
        if (base == null) {
            return;
        }
        // Taken once so both spans count from the same day. With today as day 0, latest covers
        // days -29 to 0 (30 days) and previous covers days -119 to -30 (119 - 30 + 1 = 90 days).
        LocalDate today = LocalDate.now();
        // The latest period is today and the 29 days before; the previous one the 90 days before
        // that, so the two neither overlap nor leave a gap.
        FilterSet latest = base.withCriterion(new DaySpanFilter(
                DateFormatter2.toDate(today.minusDays(29)), DateFormatter2.toDate(today)));
        FilterSet previous = base.withCriterion(new DaySpanFilter(
                DateFormatter2.toDate(today.minusDays(119)), DateFormatter2.toDate(today.minusDays(30))));
        // The reads run one after another inside this task. Calling run() executes each read on
        // the current thread, so the get() calls below return at once, or throw if a read failed,
        // which fails the whole task.
        FutureTask<JsonObject> task = new FutureTask<>(() -> {
            FutureTask<PlayerStatisticsReport> previousRead = TableStatsService.getInstance().loadTableStats(previous, tableType);
            previousRead.run();
            FutureTask<PlayerStatisticsReport> latestRead = TableStatsService.getInstance().loadTableStats(latest, tableType);
            latestRead.run();
            JsonObject payload = new JsonObject();
            payload.addProperty("title", getTitle());
            payload.add("latest", StatsJson.buildStatsPayload(Translations.get("matrix.lookback.30"), latestRead.get()));
            payload.add("previous", StatsJson.buildStatsPayload(Translations.get("matrix.lookback.90"), previousRead.get()));
            // Sent so the page can follow the application's night view setting.
            payload.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
            return payload;
        });
        // On success the payload is cached before it is sent, so a "ready" that arrives afterwards
        // is answered from the cache.
        new DatabaseQueryRunner<>(task, payload -> {
            cachedJson = payload.toString();
            sendToBrowser(cachedJson);
            return null;
        }).execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    protected String handleMessage(String message) {
        try {
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            // A message without a type falls through to the unknown status.
            String type = request.has("type") ? request.get("type").getAsString() : "";
            if ("ready".equals(type)) {
                if (cachedJson != null) {
                    return cachedJson;
                }
                // Each "ready" without a cached payload starts its own load. The data then reaches
                // the page through sendToBrowser, not as this reply.
                loadComparison();
                return "{\"status\":\"pending\"}";
            }
            return "{\"status\":\"unknown\"}";
        } catch (RuntimeException e) {
            // Malformed JSON, or a message that is not a JSON object, is logged and answered with
            // null instead of a status.
            Log.error("Bad request from the self comparison page: " + message, e);
            return null;
        }
    }
}
