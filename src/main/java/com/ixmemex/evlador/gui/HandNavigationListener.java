/*
 * Moves a tournament editor dialog to the previous or next row of the summary table. Changes in
 * the dialog are saved first, then the new row is selected and scrolled into view, and its
 * tournament is loaded into the same dialog.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.tournaments.Tournament;

public class HandNavigationListener implements NavigationListener {

    private final TournamentEditor handDialog;
    private final TournamentSummaryTable table;
    private final TournamentTableModel tableModel;

    public HandNavigationListener(final TournamentEditor handDialog, final TournamentSummaryTable table, final TournamentTableModel tableModel) {
        super();
        this.handDialog = handDialog;
        this.table = table;
        this.tableModel = tableModel;
    }

    @Override
    public void navigationPerformed(final NavigationEvent event) {
        // validate() reports whether the form differs from the loaded data, so an unchanged
        // tournament is not written back.
        if (handDialog.validate()) {
            handDialog.save();
        }
        // navigate
        final int viewRowIndex = table.getSelectedRow();
        int newViewRowIndex;
        if (event == NavigationEvent.PREVIOUS) {
            newViewRowIndex = viewRowIndex - 1;
        } else {
            // Events other than PREVIOUS and NEXT do nothing beyond the save above.
            if (event != NavigationEvent.NEXT) {
                return;
            }
            newViewRowIndex = viewRowIndex + 1;
        }

        final int rowCount = table.getModel().getRowCount();
        // At the first or last row the move stops here and the selection is unchanged. With no
        // selection (row -1), NEXT goes to row 0 and PREVIOUS stops.
        if (newViewRowIndex < 0 || newViewRowIndex >= rowCount) {
            return;
        }
        // select new
        table.getSelectionModel().setSelectionInterval(newViewRowIndex, newViewRowIndex);
        // The view index is converted to a model index because sorting or filtering can reorder
        // the view rows.
        final int modelRow = table.convertRowIndexToModel(table.getSelectedRow());
        final Tournament t = tableModel.getTournament(modelRow);
        handDialog.loadTournament(t.getTournamentId());
        table.scrollRowToVisible(newViewRowIndex);
    }
}
