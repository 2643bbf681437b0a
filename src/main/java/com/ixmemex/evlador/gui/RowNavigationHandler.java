/*
 * Handles previous/next requests from the editor dialog: it saves any pending edits, moves the
 * table selection by one row, and loads the newly selected tournament into the same controller.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.tournaments.Tournament;

public class RowNavigationHandler implements NavigationListener {

    private final RecordEditController editController;
    private final TournamentSummaryTable table;
    private final TournamentTableModel model;

    public RowNavigationHandler(RecordEditController editController, TournamentSummaryTable table, TournamentTableModel model) {
        this.editController = editController;
        this.table = table;
        this.model = model;
    }

    public void navigationPerformed(NavigationEvent event) {
        // Pending edits are saved even for events other than PREVIOUS and NEXT, which return right
        // after this.
        if (editController.hasChanges()) {
            editController.save();
        }

        int rowToShow;
        int selected = table.getSelectedRow();
        if (event == NavigationEvent.PREVIOUS) {
            rowToShow = selected - 1;
        } else if (event == NavigationEvent.NEXT) {
            rowToShow = selected + 1;
        } else {
            return;
        }
        // Example: row 0 selected with PREVIOUS gives -1 and nothing moves; with no selection
        // (-1), NEXT gives row 0.
        if (rowToShow < 0 || rowToShow >= table.getModel().getRowCount()) {
            return;
        }
        table.getSelectionModel().setSelectionInterval(rowToShow, rowToShow);
        // The view index is converted to a model index because the table can be sorted.
        Tournament tournament = model.getTournament(table.convertRowIndexToModel(table.getSelectedRow()));
        editController.loadRecord(tournament.getTournamentId());
        table.scrollRowToVisible(rowToShow);
    }
}
