/*
 * Keeps at most one dashboard per table type, each with its own web window. The two synchronized
 * factory methods create it lazily and open it. Opening stores the filter source, listens to it
 * once and refreshes. A refresh first pushes empty figures marked pending. It then loads the
 * statistics report (and, for tournaments, a snapshot) at low priority and pushes each part as its
 * result arrives. The latest JSON of both parts is kept so the page's "ready" request gets both at
 * once, and the last report is kept so a gauge style change can rebuild from it.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.FilterState;
import com.ixmemex.evlador.filter.FilterUtils;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.tournaments.Snapshot;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.text.NumberFormat;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The cash game and tournament dashboards, rendered by {@code dials.html} in
 * a {@link WebScreenWindow}: gauges built from the statistics report plus a
 * "summary" part with the result figures, refreshed whenever the filter
 * changes while the window is visible.
 */
public final class DashboardPage2 {

    /**
     * Null until the first call to the matching factory; only read and written under the class
     * lock those synchronized factories hold.
     */
    private static DashboardPage2 tournamentDials;
    private static DashboardPage2 ringGameDials;

    private final WebScreen screen;
    private final TableType tableType;
    private final String titleKey;
    /**
     * Requests sent by the page go to handleRequest; the same window object is reused each time
     * the dashboard is reopened.
     */
    private final WebScreenWindow dialsWindow = new WebScreenWindow("dials.html", this::handleRequest);
    /**
     * Holds the figures part built by buildDashboard, while summaryJson holds the DialsPayload
     * JSON. Both are volatile so a value written by a load callback is seen by whichever thread
     * answers the page's requests.
     */
    private volatile String replayJson;
    private volatile String summaryJson;
    /**
     * Kept so a "gaugeStyle" request can rebuild the DialsPayload without a new load; null until
     * the first report arrives.
     */
    private volatile PlayerStatisticsReport lastStatistics;
    /**
     * Makes the filter listener register at most once per instance. A later open with another
     * FilterState still replaces filterProvider, which currentFilter reads, but adds no listener
     * to it.
     */
    private volatile boolean subscribed;
    private volatile FilterState filterProvider;

    private DashboardPage2(WebScreen screen, TableType tableType, String titleKey) {
        this.screen = screen;
        this.tableType = tableType;
        this.titleKey = titleKey;
    }

    /**
     * Synchronized so concurrent callers cannot create two instances. Returns null when the screen
     * flag is off or the window does not open.
     */
    public static synchronized JFrame tournamentDials(FilterState filterProvider) {
        if (tournamentDials == null) {
            tournamentDials = new DashboardPage2(WebScreen.TOURNAMENT_DIALS, TableType.TOURNAMENTS,
                    "menu.view.tournament.dashboard");
        }
        return tournamentDials.openWindow(filterProvider);
    }

    public static synchronized JFrame ringGameDials(FilterState filterProvider) {
        if (ringGameDials == null) {
            ringGameDials = new DashboardPage2(WebScreen.RING_GAME_DIALS, TableType.RING_GAMES,
                    "menu.view.ring.games.dashboard");
        }
        return ringGameDials.openWindow(filterProvider);
    }

    /**
     * On either early null return the filter is not stored and no load runs.
     */
    private JFrame openWindow(FilterState filterProvider) {
        if (!WebScreenFlags.isEnabled(screen)) {
            return null;
        }
        JFrame frame = dialsWindow.openWindow(Translations.get(titleKey), 560, 720);
        if (frame == null) {
            return null;
        }
        // Must be set before refresh, because currentFilter reads this field to build the filter
        // for the loads.
        this.filterProvider = filterProvider;
        subscribeFilter(filterProvider);
        refresh();
        return frame;
    }

    private void subscribeFilter(FilterState filterProvider) {
        if (subscribed || filterProvider == null) {
            return;
        }
        subscribed = true;
        // The listener ignores the change it is given and re-reads the filter through
        // currentFilter. Hidden or closed windows skip the load, since openWindow refreshes anyway
        // when the window is shown again.
        filterProvider.subscribe(ignored -> {
            JFrame frame = dialsWindow.getFrame();
            if (frame != null && frame.isVisible()) {
                refresh();
            }
        });
    }

    /**
     * Falls back to a filter for cash chips only when there is no filter source or
     * FilterUtils.buildFilter returns null.
     */
    private FilterSet currentFilter() {
        if (filterProvider != null) {
            FilterSet filter = FilterUtils.buildFilter(filterProvider);
            if (filter != null) {
                return filter;
            }
        }
        return FilterSet.empty().withCriterion(new ChipTypeFilter(ChipType.CASH));
    }

    private void refresh() {
        FilterSet filter = currentFilter();
        // With both arguments null, buildDashboard marks every figure pending with an empty value,
        // so the page shows pending figures until the loads answer.
        updateReplay(null, null); // no stale numbers while the loads run
        // The report feeds the gauges and, for cash games, the figures;
        // tournament figures come from their own query.
        runAsync(TableStatsService.getInstance().loadTableStats(filter, tableType),
                DatabaseTaskPriority.LOW, report -> {
                    updateSummary(report);
                    // Tournament figures are left to the snapshot callback below. The two loads
                    // can finish in either order without one overwriting the other's part.
                    if (tableType == TableType.RING_GAMES) {
                        updateReplay(report, null);
                    }
                });
        if (tableType == TableType.TOURNAMENTS) {
            runAsync(TournamentQueries.snapshot(filter), DatabaseTaskPriority.LOW,
                    snapshot -> updateReplay(null, snapshot));
        }
    }

    /** Runs the task and hands a non-null result to {@code apply}. */
    private <T> void runAsync(FutureTask<T> task, DatabaseTaskPriority priority, Consumer<T> apply) {
        // A null result is dropped, so the state pushed before, such as the pending figures, stays
        // on the page.
        Function<T, Void> setter = result -> {
            if (result != null) {
                apply.accept(result);
            }
            return null;
        };
        new DatabaseQueryRunner<>(task, setter).execute(priority);
    }

    private void updateSummary(PlayerStatisticsReport report) {
        this.lastStatistics = report;
        JsonObject summary = DialsPayload.build(report);
        summaryJson = summary.toString();
        dialsWindow.pushMessage(summaryJson);
    }

    private void updateReplay(PlayerStatisticsReport report, Snapshot<?> snapshot) {
        JsonObject replay = buildDashboard(report, snapshot);
        replayJson = replay.toString();
        dialsWindow.pushMessage(replayJson);
    }

    /**
     * Builds the "summary" part: the result figures for this table type,
     * marked pending while their data is still loading.
     */
    JsonObject buildDashboard(PlayerStatisticsReport report, Snapshot<?> snapshot) {
        // Money fields are divided by 100.0 before formatting, so 123456 becomes 1234.56 and then
        // a currency string.
        NumberFormat moneyFormat = NumberFormats.getSymbolCurrencyFormat(false);
        NumberFormat countFormat = NumberFormats.getIntegerDashFormat();

        JsonObject replay = new JsonObject();
        replay.addProperty("part", "summary");
        replay.addProperty("title", Translations.get(titleKey));
        JsonArray figures = new JsonArray();
        if (tableType == TableType.RING_GAMES) {
            // A null report means its load has not answered yet; each value is then null, which
            // makeFigure turns into an empty string.
            boolean pending = report == null;
            figures.add(makeFigure(Translations.get("dashboard.totalwinnings.title"),
                    pending ? null : moneyFormat.format(report.getTotalWinnings() / 100.0), true, pending));
            figures.add(makeFigure(Translations.get("basicstatistic.handsplayed"),
                    pending ? null : countFormat.format(report.getCount(HandPlayerFact.TIMES_SEEN)), false, pending));
            figures.add(makeFigure(Translations.get("dashboard.rakepaid.title"),
                    pending ? null : moneyFormat.format(report.getTotalRake() / 100.0), false, pending));
        } else {
            boolean pending = snapshot == null;
            figures.add(makeFigure(Translations.get("dashboard.tournamentwinnings.title"),
                    pending ? null : moneyFormat.format(snapshot.getTotalInCents() / 100.0), true, pending));
            figures.add(makeFigure(Translations.get("dashboard.tournamentsplayed.title"),
                    pending ? null : countFormat.format(snapshot.getTotalCount()), false, pending));
        }
        replay.add("figures", figures);
        // The current theme mode travels with every push so the page can style the figures to
        // match.
        replay.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return replay;
    }

    private static JsonObject makeFigure(String label, String value, boolean headline, boolean pending) {
        JsonObject figure = new JsonObject();
        figure.addProperty("label", label);
        // A missing value is sent as an empty string, so the page always receives a string.
        figure.addProperty("value", value == null ? "" : value);
        figure.addProperty("pending", pending);
        figure.addProperty("headline", headline);
        return figure;
    }

    /**
     * Returns the reply JSON for the page. A missing "type" becomes an empty string and gets the
     * "unknown" status. Malformed JSON or any other RuntimeException is logged and answered with
     * null.
     */
    private String handleRequest(String raw) {
        try {
            JsonObject request = JsonParser.parseString(raw).getAsJsonObject();
            String type = request.has("type") ? request.get("type").getAsString() : "";
            switch (type) {
                case "ready": {
                    // One frame carrying both parts.
                    JsonArray parts = new JsonArray();
                    // Either part may still be null before its first push; it is then left out,
                    // and the array can be empty.
                    if (replayJson != null) {
                        parts.add(JsonParser.parseString(replayJson));
                    }
                    if (summaryJson != null) {
                        parts.add(JsonParser.parseString(summaryJson));
                    }
                    JsonObject frame = new JsonObject();
                    frame.add("replay", parts);
                    frame.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
                    return frame.toString();
                }
                case "help":
                    String reference = request.has("reference") ? request.get("reference").getAsString() : "";
                    // Navigation is handed to the Swing event thread; the break leads to the
                    // shared "ok" reply.
                    SwingUtilities.invokeLater(() -> StatisticsReferencePage.jumpTo(reference));
                    break;
                case "gaugeStyle":
                    GaugeStyle.store(request.has("style") ? request.get("style").getAsString() : "");
                    // lastStatistics is still null if no report has arrived yet, and that null is
                    // what DialsPayload.build then receives.
                    updateSummary(lastStatistics); // re-render the gauges with the new style
                    return "{\"status\":\"ok\"}";
                default:
                    return "{\"status\":\"unknown\"}";
            }
            return "{\"status\":\"ok\"}";
        } catch (RuntimeException e) {
            Log.error("Bad request from the " + screen + " window page: " + raw, e);
            return null;
        }
    }
}
