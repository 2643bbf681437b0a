package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AppSettings;
import com.ixmemex.evlador.PageComponent;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.filter.TournamentIdFilter;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.HandRecord;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.StatsService;
import com.ixmemex.evlador.database.queries.DatabaseQueries;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * A web page showing a table of the tournaments the current filter selects.
 * Opening a row lists the hands of the tournaments with that row's key; the
 * back action returns to the table.
 */
public abstract class TournamentTablePage extends WebPage {

    /** Column types sent to the page, one per table column. */
    private static final String[] columnTypes = {
            "date", "text", "text", "text", "text", "text", "text", "money", "signed", "signed", "number", "bar", "money"
    };

    /** The tournaments shown in the table. */
    private final TournamentTableModel tableModel = new DefaultTournamentTableModel();

    /** The current filter. */
    private volatile TournamentFilter filter;

    /** The table's last built state JSON; null until the first load completes. */
    private volatile String cachedJson;

    /** Key of the row whose hands are open; null while the table itself is shown. */
    private volatile String openKey;

    /** The hands of the open row. */
    private volatile List<HandRecord> hands = List.of();

    /** Gives the shared table actions access to the open hand list. */
    private final TableActions.TableHost tableHost = new TableActions.TableHost() {
        @Override
        public List<HandRecord> getHands() {
            return hands;
        }

        @Override
        public void reloadHands() {
            // With no row open, selectByKey finds nothing and no load starts.
            loadSelectedHands();
        }

        @Override
        public Window getOwnerWindow() {
            return SwingUtilities.getWindowAncestor(TournamentTablePage.this.getComponent());
        }
    };

    protected TournamentTablePage(String title, String globalMenuCategory) {
        super(title, globalMenuCategory, "data-table.html");
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    /**
     * Loads this page's tournaments for the given filter and hands them to {@code onResult}.
     *
     * @param f        the filter selecting which tournaments to load
     * @param onResult receives the loaded tournaments (may be null)
     */
    protected abstract void loadTournaments(final TournamentFilter f, final Consumer<List<Tournament>> onResult);

    /**
     * Runs the given task as a database task at MEDIUM priority, passes its result
     * through {@link DatabaseQueries#enrich} and hands that to {@code onResult}.
     *
     * @param task     the task loading the tournaments
     * @param onResult receives the resulting tournaments
     */
    @SuppressWarnings("unchecked")
    protected final void runAsync(final FutureTask<List<Tournament>> task,
                                  final Consumer<List<Tournament>> onResult) {
        // DatabaseTask takes a Function, so the consumer is wrapped as one that returns null.
        Function<List<Tournament>, Void> applier =
                (list) -> { onResult.accept(list); return null; };
        // The caller's task runs on this same worker thread, so get() returns at once; a failure
        // in it makes the wrapped task fail too.
        FutureTask<List<Tournament>> pinned = new FutureTask<List<Tournament>>(
                () -> {
                    task.run();
                    return DatabaseQueries.enrich(task.get());
                }
        );
        new DatabaseTask<List<Tournament>, Void>(pinned, applier).execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    public void setFilter(TournamentFilter f) {
        // The filter is stored in both cases, so a later refresh uses it.
        this.filter = f;
        // Without the web view, the filter goes to the fallback component instead.
        if (!isWebView()) {
            PageComponent active = getFallbackComponent();
            if (active != null) {
                active.setFilter(f);
            }
        } else {
            refresh();
        }
    }

    /**
     * Reloads the table for the current filter. If a row is open, its hands are
     * reloaded too; otherwise the new table state is pushed to the page.
     */
    protected void refresh() {
        // Read once so a concurrent setFilter cannot change the filter mid-load; with no filter
        // yet, nothing loads.
        TournamentFilter f = this.filter;
        if (f == null) return;
        loadTournaments(f, (List<Tournament> tournaments) -> {
            // A null result counts as no tournaments, so the page shows its empty-table message
            // instead of failing.
            tableModel.setTournaments(tournaments == null ? Collections.emptyList() : tournaments);
            String json = buildStateJson();
            // The cache is updated even while a row is open, so going back later shows the table
            // for the latest filter.
            cachedJson = json;
            // While a row is open, its hands are reloaded against the new model and the table
            // state is not pushed, so the hand list stays on screen.
            if (openKey != null) loadSelectedHands();
            else pushState(json);
        });
    }

    /** The tournaments in the model whose key equals {@code key}; empty when the key is null. */
    static Tournament[] selectByKey(String key, TournamentTableModel m) {
        if (key == null) return new Tournament[0];
        List<Tournament> out = new ArrayList<>();
        for (int i = 0; i < m.getRowCount(); i++) {
            Tournament t = m.getTournament(i);
            // Keys are compared as strings because the rows send back String.valueOf of the key;
            // every tournament sharing the key is collected.
            if (!key.equals(String.valueOf(t.getKey()))) continue;
            out.add(t);
        }
        return out.toArray(new Tournament[0]);
    }

    /** Loads the hands of the open row's tournaments and pushes the hand list to the page. */
    private void loadSelectedHands() {
        // Both values are snapshotted; the key is needed later to tell whether the row is still
        // open.
        TournamentFilter f = filter;
        String key = openKey;
        Tournament[] spanned = selectByKey(key, tableModel);
        // With no filter, or no row matching the key, nothing loads and the page keeps what it
        // last showed.
        if (f == null || spanned.length == 0) return;
        FutureTask<List<HandRecord>> task = DatabaseQueries.asTask(
                StatsService.getInstance().loadSessionsByType(
                        f.with(new TournamentIdFilter(spanned)),
                        TableType.TOURNAMENTS));
        new DatabaseTask<List<HandRecord>, Void>(task, (List<HandRecord> list) -> {
            // Ignore results for a row that is no longer open.
            if (!Objects.equals(key, openKey)) return null;
            hands = list;
            pushState(buildPageJson(getTitle(), list, key));
            return null;
        }).execute(DatabaseTaskPriority.MEDIUM);
    }

    /** The state JSON of an open row's hand list, with a back link to all tournaments. */
    static String buildPageJson(String title, List<HandRecord> list, String key) {
        JsonObject state = new JsonObject();
        state.addProperty("part", "table");
        state.addProperty("title", title);
        state.addProperty("hands", true);
        state.add("columns", TableJsonBuilder.columns(TableType.TOURNAMENTS, true));
        state.add("rows", TableJsonBuilder.rows(list));
        state.add("menu", TableActions.menu());
        state.add("sort", TableJsonBuilder.sortState());
        // The hand list has no totals, so an empty object is sent.
        state.add("totals", new JsonObject());
        state.addProperty("empty", Translations.get("webscreen.empty.hands"));
        JsonObject back = new JsonObject();
        back.addProperty("label", Translations.get("filter.tournament.alltournaments"));
        // The back link carries the open key.
        back.addProperty("of", key);
        state.add("back", back);
        state.addProperty("nightView", AppSettings.getInstance().isNightView());
        return state.toString();
    }

    /** Handles a request from the page; returns the JSON reply, or null on a bad request. */
    @Override
    protected String handleRequest(String json) {
        try {
            // A reply that is not a JSON object throws here and ends in the catch below.
            JsonObject msg = JsonParser.parseString(json).getAsJsonObject();
            // A missing type becomes empty, which matches no built-in type and falls through to
            // the hooks.
            String type = msg.has("type") ? msg.get("type").getAsString() : "";
            if ("ready".equals(type)) {
                // Until the first load completes, the page gets a loading placeholder.
                return this.cachedJson == null ? "{\"state\":\"loading\"}" : this.cachedJson;
            }
            if ("open".equals(type)) {
                // A missing key leaves openKey null, which loads nothing.
                final String key = msg.has("key") ? msg.get("key").getAsString() : null;
                // State changes run on the Swing event thread; the reply goes back before any
                // hands are loaded.
                SwingUtilities.invokeLater(() -> {
                    openKey = key;
                    loadSelectedHands();
                });
                return "{\"status\":\"ok\"}";
            }
            // Back to the table: the cached table state is shown again without reloading.
            if ("back".equals(type)) {
                SwingUtilities.invokeLater(() -> {
                    openKey = null;
                    hands = List.of();
                    if (cachedJson != null) pushState(cachedJson);
                });
                return "{\"status\":\"ok\"}";
            }
            // Subclasses get the first chance; then the shared table actions.
            String handled = handleType(type, msg);
            // The shared table actions are consulted only when the subclass returned null.
            if (handled == null && TableActions.handles(type)) {
                String actionReply = TableActions.handle(type, msg, tableHost);
                return actionReply == null ? "{\"status\":\"unknown\"}" : actionReply;
            }
            return handled == null ? "{\"status\":\"unknown\"}" : handled;
        } catch (RuntimeException e) {
            // Any runtime failure, including a parse error, is logged with the raw request and
            // answered with null.
            Log.error("Bad request from the tournaments page: " + json, e);
            return null;
        }
    }

    /** Subclass hook: handle a page-specific request. Return null for unknown. */
    protected String handleType(String type, JsonObject msg) {
        return null;
    }

    /** Reloads the table for the current filter. */
    protected final void reloadPage() {
        refresh();
    }

    /** The current filter. */
    protected final TournamentFilter currentFilter() {
        return filter;
    }

    /** Subclass hook: add page-specific fields to the table state. */
    protected void customizeState(JsonObject state) {
    }

    /** The table's state JSON. */
    private String buildStateJson() {
        JsonObject state = new JsonObject();
        state.addProperty("part", "table");
        state.addProperty("title", getTitle());
        state.add("columns", buildColumns());
        state.add("rows", buildRows());
        state.add("totals", buildTotals());
        state.addProperty("empty", Translations.get("webscreen.empty.tournaments"));
        // Only the table state marks rows as openable; the hand list state does not.
        state.addProperty("opens", true);
        // The hook runs after the base fields, so it can overwrite them, but before nightView,
        // which the base always sets last.
        customizeState(state);
        state.addProperty("nightView", AppSettings.getInstance().isNightView());
        return state.toString();
    }

    private JsonArray buildColumns() {
        return JsonTableWriter.columns(tableModel, columnTypes);
    }

    /** Rows keyed by each tournament's key, which an "open" request sends back. */
    private JsonArray buildRows() {
        // Row keys use the same String.valueOf form that selectByKey compares against.
        return JsonTableWriter.rows(tableModel, columnTypes, i -> String.valueOf(tableModel.getTournament(i).getKey()));
    }

    private JsonObject buildTotals() {
        return JsonTableWriter.totals(tableModel, columnTypes, tableModel::getTotal);
    }

    /** The number of table columns. */
    static int columnCount() {
        // Thirteen columns, one per entry in columnTypes.
        return columnTypes.length;
    }

    /** A new, empty table model of the kind this page uses. */
    static TournamentTableModel createTableModel() {
        // This is a fresh model, separate from the one this page shows.
        return new DefaultTournamentTableModel();
    }

    /** The table's state JSON. */
    final String getStateJson() {
        // This is built fresh from the model, not read from the cache.
        return buildStateJson();
    }

    /** The table model. */
    final TournamentTableModel getTableModel() {
        return tableModel;
    }
}
