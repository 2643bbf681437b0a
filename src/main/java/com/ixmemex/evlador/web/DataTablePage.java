/*
 * Shows a table of tournaments in a browser page, and hands the filter to a Swing screen instead
 * when no browser is attached. applyFilter stores the filter and calls loadTable. loadTable asks
 * the subclass's loadRows for tournaments, puts them in the table model, then builds, caches and
 * sends one JSON response. Subclasses that query the database pass their task to runTask, which
 * runs it in the background and converts the result before the callback gets it. handleMessage
 * answers a ready message from the cache and passes every other message type to the subclass's
 * handleAction.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.database.QueryResults;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A report page showing a table of tournaments.
 */
public abstract class DataTablePage extends WebScreenHost {

    /**
     * Thirteen column kinds, handed to TableJson with the tournament table when building the
     * columns, rows and totals; columnCount reports how many there are.
     */
    private static final String[] columnKinds = {"date", "text", "text", "text", "text",
            "text", "money", "signed", "signed", "number", "bar", "money", "text"};

    /**
     * Detail table reused by every load; each load callback replaces its tournaments before the
     * JSON builders read it.
     */
    private final TournamentTableModel table = new TournamentSummaryTableModel();
    /**
     * Set by applyFilter and read by loadTable; volatile so a write made on one thread is seen by
     * threads that read it later.
     */
    private volatile FilterSet filter;
    /**
     * Last table JSON sent, used to answer a ready message without reloading; it stays null until
     * the first load finishes, and until then handleMessage answers with the loading state.
     */
    private volatile String cachedJson;

    protected DataTablePage(String id, String title) {
        super(id, title, "data-table.html");
    }

    @Override
    protected boolean isTournamentFilterEnabled() {
        return true;
    }

    @Override
    protected boolean isTournamentFilterAvailable() {
        return false;
    }

    /**
     * Load the tournaments that belong in this report and hand them to the
     * callback.
     */
    protected abstract void loadRows(FilterSet filter, Consumer<List<Tournament>> callback);

    /**
     * Run a tournament query, convert its result, and hand it to the callback.
     */
    protected final void runTask(FutureTask<List<Tournament>> task,
                                 Consumer<List<Tournament>> callback) {
        // DatabaseQueryRunner takes a Function, so the Consumer is wrapped in one that returns
        // null.
        Function<List<Tournament>, Void> delivered = tournaments -> {
            callback.accept(tournaments);
            return null;
        };

        // The wrapper runs the query on its own thread, so get() returns the result at once, or
        // throws an ExecutionException out of the wrapper if the query failed; the conversion to
        // tournaments runs in the same background step.
        FutureTask<List<Tournament>> projected =
                new FutureTask<>(() -> {
                    task.run();
                    return QueryResults.HandsQuery.toTournaments(task.get());
                });

        new DatabaseQueryRunner<>(projected, delivered).execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        filter = filterSet;

        // Without a browser the Swing screen takes the filter instead; the filter is stored first,
        // so a later browser load still uses it.
        if (!isBrowserAttached()) {
            AbstractTabPanel panel = getSwingScreen();
            if (panel != null) {
                panel.applyFilter(filterSet);
            }
            return;
        }

        loadTable();
    }

    /**
     * Load the rows for the current filter and push the table to the browser.
     */
    protected void loadTable() {
        FilterSet filterSet = filter;
        if (filterSet == null) {
            return;
        }

        // The table, the cache and the browser are all updated inside the callback, so they change
        // only once the subclass delivers its rows.
        loadRows(filterSet, tournaments -> {
            // A null list from loadRows is shown as an empty table.
            table.setTournaments(tournaments != null ? tournaments : Collections.emptyList());

            String json = buildTableJson();
            cachedJson = json;
            sendToBrowser(json);
        });
    }

    @Override
    protected String handleMessage(String json) {
        try {
            JsonObject request = JsonParser.parseString(json).getAsJsonObject();
            // A missing type becomes the empty string, which is not ready and so goes to
            // handleAction.
            String type = request.has("type") ? request.get("type").getAsString() : "";

            if ("ready".equals(type)) {
                return cachedJson != null ? cachedJson : "{\"state\":\"loading\"}";
            }

            // A null answer from the subclass, or from the default handleAction, becomes the
            // unknown status.
            String response = handleAction(type, request);
            return response != null ? response : "{\"status\":\"unknown\"}";
        } catch (RuntimeException e) {
            Log.error("Bad request from the tournaments page: " + json, e);
            return null;
        }
    }

    /**
     * Apply a page action.
     *
     * <p>Returns the JSON status to send back, or {@code null} if the type is
     * not recognised.
     */
    protected String handleAction(String type, JsonObject request) {
        return null;
    }

    /**
     * Reload the page's rows for the current filter.
     */
    protected final void reloadTable() {
        loadTable();
    }

    /** The filter last applied to the page. */
    protected final FilterSet getAppliedFilter() {
        return filter;
    }

    /**
     * Contribute page-specific fields to the table response.
     */
    protected void addExtras(JsonObject response) {
    }

    private String buildTableJson() {
        JsonObject response = new JsonObject();

        response.addProperty("part", "table");
        response.addProperty("title", getTitle());
        response.add("columns", buildColumns());
        response.add("rows", buildRows());
        response.add("totals", buildTotals());
        response.addProperty("empty", Translations.get("webscreen.empty.tournaments"));

        // Subclass fields are added after the common ones, so a subclass that writes one of the
        // same keys replaces that value.
        addExtras(response);

        response.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());

        return response.toString();
    }

    private JsonArray buildColumns() {
        return TableJson.toColumns(table, columnKinds);
    }

    private JsonArray buildRows() {
        // The tournament's title is turned into text and used as the key of each row.
        return TableJson.toRows(table, columnKinds,
                row -> String.valueOf(table.getTournament(row).getTitle()));
    }

    private JsonObject buildTotals() {
        // The totals row takes each column's value from table.getTotal.
        return TableJson.toRowObject(table, columnKinds, table::getTotal);
    }

    static int columnCount() {
        return columnKinds.length;
    }

    /**
     * Returns a new model that is separate from this page's own table.
     */
    static TournamentTableModel newTable() {
        return new TournamentSummaryTableModel();
    }

    final TournamentTableModel getTable() {
        return table;
    }

}
