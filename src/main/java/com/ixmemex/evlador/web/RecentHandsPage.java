package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.RecentHandsPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.customformulas.HandNoteStore;
import com.ixmemex.evlador.database.customformulas.HandsQuery;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * Recent hands, in a browser.
 *
 * <p>The filter is kept so the query can be re-run when the page asks for it; the hand
 * count, and the selected count, are shown in the main window's status text.
 */
public final class RecentHandsPage extends WebScreenHost {

    /** Passed to the Swing panel and used for the status text. */
    private final MainWindow mainWindow;

    private final TableType tableType;

    // The last filter applied, so the query can be re-run.
    private volatile FilterSet filter;

    /**
     * Null until the first query completes; handleMessage uses that to tell whether a result
     * exists.
     */
    private volatile String summaryJson;

    /** The hands of the last query. */
    private volatile List<HandRecord2> hands = new ArrayList<>();

    public RecentHandsPage(MainWindow mainWindow, String id, TableType tableType) {
        super(id, Translations.translate("sourcelist.summaries.recenthands"), "recent-hands.html");
        this.mainWindow = mainWindow;
        this.tableType = tableType;
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new RecentHandsPanel(mainWindow, getName(), tableType);
    }

    // Without a browser attached the filter goes to the Swing panel; otherwise the query runs here.
    @Override
    public void applyFilter(FilterSet filterSet) {
        filter = filterSet;
        // Without a browser the query is not run here, so summaryJson and hands stay as they were.
        if (!isBrowserAttached()) {
            AbstractTabPanel panel = getSwingScreen();
            if (panel != null) panel.applyFilter(filterSet);
            return;
        }
        loadHands();
    }

    private void loadHands() {
        FilterSet filterSet = filter;
        // Before any filter has been applied there is nothing to query.
        if (filterSet == null) return;
        // Start time for the elapsed seconds reported to the page.
        long start = System.currentTimeMillis();
        var task = HandNoteStore.withNotes(HandsQuery.of(
                AnalysisRepository.forFilter(filterSet, tableType)));
        Function<List<HandRecord2>, Void> callback = loaded -> {
            hands = loaded;
            String json = toJson(loaded, System.currentTimeMillis() - start);
            summaryJson = json;
            sendToBrowser(json);
            // The selected count is reset to 0 because the rows were replaced.
            updateCount(loaded.size(), 0);
            return null;
        };
        new DatabaseQueryRunner<List<HandRecord2>>(task, callback).execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    protected String handleMessage(String message) {
        try {
            JsonObject msg = JsonParser.parseString(message).getAsJsonObject();
            String type = msg.has("type") ? msg.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    // Until a result exists, start the query and report pending; afterwards
                    // answer with the last result.
                    if (summaryJson == null) {
                        loadHands();
                        // While the query runs, further "ready" messages each start another query,
                        // because summaryJson is still null.
                        return "{\"status\":\"pending\"}";
                    }
                    return summaryJson;
                case "selection":
                    // Show the selected count, then hand the message to the actions as well.
                    int count = msg.get("count").getAsInt();
                    // No break follows, so a "selection" message falls through to HandsPageActions
                    // as well.
                    SwingUtilities.invokeLater(() -> updateCount(hands.size(), count));
            }
            String reply = HandsPageActions.handleAction(type, msg, menuCallbacks);
            return reply != null ? reply : "{\"status\":\"unknown\"}";
        } catch (RuntimeException e) {
            // Malformed requests are logged and get no reply.
            Log.error("Bad request from recent hands page: " + message, e);
            return null;
        }
    }

    private final HandsPageActions.HandsPageHost menuCallbacks = new HandsPageActions.HandsPageHost() {
        @Override public List<HandRecord2> getHands() { return hands; }
        @Override public void refresh() { loadHands(); }
        @Override public Window getWindow() { return SwingUtilities.getWindowAncestor(getContent()); }
    };

    private void updateCount(int total, int selectedCount) {
        String text = selectedCount > 0
                ? Translations.translate("recenthands.handcountselectedcount", total, selectedCount)
                : Translations.translate("bottombar.hands", total);
        mainWindow.setStatusText(text);
    }

    private String toJson(List<HandRecord2> hands, long millis) {
        boolean tournaments = tableType == TableType.TOURNAMENTS;

        JsonArray rows = HandsTableJson.buildRows(hands);
        JsonArray columns = HandsTableJson.buildColumns(tableType, true, true);

        JsonObject data = new JsonObject();
        data.addProperty("title", getTitle());
        data.addProperty("empty", Translations.translate("webscreen.empty.hands"));
        data.add("columns", columns);
        data.add("rows", rows);
        // Milliseconds to seconds: 1530 ms is sent as 1.53.
        data.addProperty("elapsed", millis / 1000.0);
        data.addProperty("limit", Preferences.getInt(UserDefaults.MAXIMUM_HERO_HANDS_SAMPLING_SIZE));
        data.addProperty("tournaments", tournaments);
        data.add("menu", HandsPageActions.buildActionLabels());
        data.add("noteEditor", HandsPageActions.buildNoteDialogLabels());
        data.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return data.toString();
    }
}
