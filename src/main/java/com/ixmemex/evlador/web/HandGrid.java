/*
 * Serves the hand-type matrix page. A filter change, or the page's first ready message, starts a
 * database query; its result is stored and pushed to the page as one JSON object holding cells,
 * coloured values, summary, selection and theme. While no browser is attached, filters go to the
 * Swing matrix panel instead. The page's messages choose the statistic shown or switch to another
 * screen. Every grid reply is rebuilt from the stored statistics, so a change of option needs no
 * new query.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.ColorMatrixPanel;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.matrix.MatrixOption;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The hand type matrix as a web page (hand-grid.html): the 13 by 13 grid of starting hands, pairs
 * on the diagonal, suited hands above it and offsuit hands below, coloured by one statistic, with
 * the summary of the hands that earn and cost the most.
 */
public final class HandGrid extends WebScreenHost {

    /** The ranks from the grid's first row and column to its last. */
    private static final String RANKS = "AKQJT98765432";

    private final MainWindow mainWindow;
    private final TableType tableType;
    /**
     * The last filter applied; loadStatistics does nothing until one is set.
     */
    private volatile FilterSet filter;
    /**
     * Null until the first query returns; handleMessage reads null as nothing loaded yet.
     */
    private volatile List<HandTypeStatistics> statistics;
    private volatile MatrixOption option = MatrixOption.AVG_WIN_BB100;
    /** The cell to show selected, as an index into the grid order; -1 for none. */
    private volatile int selectedCell = -1;

    public HandGrid(MainWindow mainWindow, TableType tableType, String id, String title) {
        super(id, title, "hand-grid.html");
        this.mainWindow = mainWindow;
        this.tableType = tableType;
    }

    /**
     * The grid row and column of a hand: a pair sits on the diagonal, a suited hand in its higher
     * card's row, an offsuit hand in its higher card's column.
     */
    static int[] gridPosition(HandType hand) {
        String name = hand.name();
        // Characters 5 and 6 of the enum name are taken as the two ranks, and if either is not in
        // RANKS there is no cell and null comes back. For A and K, a suited hand lands at row 0,
        // column 1, above the diagonal, and an offsuit one at row 1, column 0, below it.
        int first = RANKS.indexOf(name.charAt(5));
        int second = RANKS.indexOf(name.charAt(6));
        if (first < 0 || second < 0) {
            return null;
        }
        return name.endsWith("_UNSUITED") ? new int[]{second, first} : new int[]{first, second};
    }

    /** Shows the cell with this index in the grid order selected. */
    public void selectHandType(int cellIndex) {
        selectedCell = cellIndex;
        // Before any statistics arrive the selection is only stored, and the first grid sent
        // carries it.
        if (statistics != null) {
            sendToBrowser(gridJson().toString());
        }
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new ColorMatrixPanel<>(tableType, getName(), getTitle());
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        this.filter = filterSet;
        // Without a page the filter goes to the Swing screen and no query runs. The filter is
        // still kept, so a later ready message can load it.
        if (!isBrowserAttached()) {
            AbstractTabPanel screen = getSwingScreen();
            if (screen != null) {
                screen.applyFilter(filterSet);
            }
            return;
        }
        loadStatistics();
    }

    private void loadStatistics() {
        FilterSet current = filter;
        if (current == null) {
            return;
        }
        // The callback casts each row to HandTypeStatistics, stores the list and pushes the new
        // grid, so the page gets the data without asking again.
        new DatabaseQueryRunner<>(AnalysisRepository.createStatisticsTask(current, tableType, null),
                (List<? extends PlayerStatistics<HandType>> rows) -> {
                    List<HandTypeStatistics> loaded = new ArrayList<>();
                    for (PlayerStatistics<HandType> row : rows) {
                        loaded.add((HandTypeStatistics) row);
                    }
                    statistics = loaded;
                    sendToBrowser(gridJson().toString());
                    return null;
                }).execute(DatabaseTaskPriority.MEDIUM);
    }

    private JsonObject gridJson() {
        // A grid built before any load has empty values and summary rather than failing.
        List<HandTypeStatistics> rows = statistics == null ? List.of() : statistics;
        JsonObject json = new JsonObject();
        json.addProperty("title", getTitle());
        json.add("cells", HandMatrixJson.handCells());
        json.add("grid", HandMatrixJson.valuesJson(option.toString(), option, tableType.name(), HandMatrixJson.byHandType(rows)));
        json.add("summary", HandMatrixJson.summaryJson(rows, false));
        json.addProperty("selected", selectedCell);
        json.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return json;
    }

    @Override
    protected String handleMessage(String message) {
        try {
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            String type = request.has("type") ? request.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    // The first ready message starts the query and answers pending; the grid
                    // arrives later through sendToBrowser. Later ready messages get the grid at
                    // once.
                    if (statistics == null) {
                        loadStatistics();
                        return "{\"status\":\"pending\"}";
                    }
                    return gridJson().toString();
                case "option":
                    // An unknown option name throws and is answered with null below.
                    option = MatrixOption.valueOf(request.get("value").getAsString());
                    return gridJson().toString();
                case "screen": {
                    String id = request.get("id").getAsString();
                    // Switching screens touches Swing, so it is queued on the EDT and the reply
                    // does not wait for it.
                    SwingUtilities.invokeLater(() -> mainWindow.selectScreen(id));
                    return "{\"status\":\"ok\"}";
                }
                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException e) {
            // Any parse or field error is logged with the raw message and answered with null.
            Log.error("Bad request from the hand matrix page: " + message, e);
            return null;
        }
    }
}
