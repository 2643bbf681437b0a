package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.database.TournamentRecord;
import com.ixmemex.evlador.gui.tables.SessionTable;
import com.ixmemex.evlador.model.TournamentTableModel;

/**
 * Moves the editor to the previous or next table row, saving pending edits first.
 */
public class RowNavigationHandler implements NavigationListener {

    private final RecordEditController editController;
    private final SessionTable table;
    private final TournamentTableModel model;

    public RowNavigationHandler(RecordEditController editController, SessionTable table, TournamentTableModel model) {
        this.editController = editController;
        this.table = table;
        this.model = model;
    }

    public void navigationPerformed(NavigationEvent event) {
        if (editController.hasChanges()) {
            // Saving blocks until the database write finishes, so the next record loads after the
            // save.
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
        // At the first or last row, navigation does nothing.
        if (rowToShow < 0 || rowToShow >= table.getModel().getRowCount()) {
            return;
        }
        table.getSelectionModel().setSelectionInterval(rowToShow, rowToShow);
        // The selected view row is converted to a model index, because sorting reorders the rows.
        TournamentRecord tournament = model.getRow(table.convertRowIndexToModel(table.getSelectedRow()));
        editController.loadRecord(tournament.getId());
        table.scrollRowToVisible(rowToShow);
    }
}
