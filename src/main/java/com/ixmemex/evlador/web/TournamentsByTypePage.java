/*
 * Shows tournament types as a master table, with a detail table of the tournaments of the selected
 * type. loadRows starts the type summary query through loadData and queries the detail for the
 * selected row through runTask. loadData's callback replaces the master rows, selects the first
 * row when nothing is selected, and sends the master. A group message changes the selection on the
 * Swing event thread and reloads.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.TournamentsByTypeSummary;
import com.ixmemex.evlador.database.HandDatabase;
import com.ixmemex.evlador.database.QueryResults;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.TournamentBuyInFilter;
import com.ixmemex.evlador.filter.TournamentSizeFilter;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.tables.TournamentByTypeTableModel;
import com.ixmemex.evlador.model.TournamentRow;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * The tournaments by type page.
 */
public final class TournamentsByTypePage extends DataTablePage {

    private final MainWindow source;
    /**
     * Master table of type summaries; the inherited table holds the detail tournaments.
     */
    private final TournamentByTypeTableModel table2 = new TournamentByTypeTableModel();

    /** Column kinds of the master table, shared with the by-date page. */
    static final String[] columnKinds2 = {"item", "number", "number", "signed", "signed", "signed", "signed", "number", "number"};

    /**
     * The selection is the row's label rather than a row index, so it
     * survives the rows changing underneath it.
     */
    private volatile String selectedType;

    public TournamentsByTypePage(MainWindow source, String id) {
        super(id, Translations.get("summaries.tournamentsbytype"));
        this.source = source;
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new TournamentsByTypeSummary(source);
    }

    @Override
    protected void loadRows(FilterSet filter, Consumer<List<Tournament>> callback) {
        // loadData only starts the summary query, so findRow below searches the master rows from
        // the previous load.
        loadData(filter);

        TournamentRow summaryRow = findRow(selectedType);
        if (summaryRow == null) {
            callback.accept(List.of());
            return;
        }

        // Both criteria come from the selected row's type: its tournament id goes into
        // TournamentSizeFilter and its kind into TournamentBuyInFilter.
        FutureTask<List<Tournament>> task = HandDatabase.TournamentQueries.tournaments(filter
                .withCriterion(new TournamentSizeFilter(summaryRow.getType().getTournamentId()))
                .withCriterion(new TournamentBuyInFilter(summaryRow.getType().getKind())));

        runTask(task, callback);
    }

    private void loadData(FilterSet filter) {
        FutureTask task = QueryResults.HandsQuery.map(
                HandDatabase.TournamentQueries.byType(filter),
                resultRows -> QueryResults.HandsQuery.toTypeSummaries(resultRows, filter));

        Function<List, Void> callback = resultRows -> {
            table2.setRows(resultRows);
            // Only a missing selection is filled in with the first row, followed by one more
            // reload so the detail catches up; a selection whose row has gone stays, and findRow
            // then returns null.
            if (selectedType == null && table2.getRowCount() > 0) {
                selectedType = keyAt(0);
                reloadTable();
            }
            // The master is sent after every summary load, whether or not the selection changed.
            sendToBrowser(buildMaster().toString());
            return null;
        };

        new DatabaseQueryRunner<>(task, callback).execute(DatabaseTaskPriority.MEDIUM);
    }

    private JsonObject buildMaster() {
        JsonObject response = new JsonObject();

        response.addProperty("part", "master");
        response.add("columns", TableJson.toColumns(table2, TournamentsByTypePage.columnKinds2));
        response.add("rows", TableJson.toRows(table2, TournamentsByTypePage.columnKinds2, this::keyAt));
        response.add("totals", TableJson.toRowObject(table2, TournamentsByTypePage.columnKinds2, table2::getTotal));

        return response;
    }

    @Override
    protected void addExtras(JsonObject response) {
        // The master is included only when there are type rows.
        if (table2.getRowCount() > 0) {
            response.add("master", buildMaster());
        }
    }

    @Override
    protected String handleAction(String type, JsonObject request) {
        // Any other type is returned as null, which the base class reports as unknown.
        if (!"group".equals(type)) {
            return null;
        }

        // A missing key clears the selection; the next summary load then picks the first row
        // again.
        String key = request.has("key") ? request.get("key").getAsString() : null;
        SwingUtilities.invokeLater(() -> {
            selectedType = key;
            reloadTable();
        });
        return "{\"status\":\"ok\"}";
    }

    private String keyAt(int row) {
        // A null first-column cell becomes the text "null".
        return String.valueOf(table2.getValueAt(row, 0));
    }

    /**
     * Resolve the selection against the table's current rows, or null.
     */
    private TournamentRow findRow(String key) {
        if (key == null) {
            return null;
        }
        // This is a linear search by row label; the first matching row wins.
        for (int row = 0; row < table2.getRowCount(); row++) {
            if (key.equals(keyAt(row))) {
                return table2.getRow(row);
            }
        }
        Log.info("The selected tournament type is no longer in the results: " + key);
        return null;
    }

}
