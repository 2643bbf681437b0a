/*
 * A Swing action that asks for confirmation and then deletes the tournament behind the selected
 * table row. The view row is converted to a model row and resolved to a Tournament. A SwingWorker
 * submits the delete to the database server at high priority. Its done() step runs on the event
 * thread, logs the outcome and refreshes the selected screen.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import static com.ixmemex.evlador.translations.Messages2.getMessage;

/**
 * Deletes the single tournament selected in the given table, after confirmation.
 */
public class DeleteTournamentAction extends AbstractAction {

    /**
     * The table supplies the selected view row and the model turns the converted index into a
     * Tournament, so both must show the same data.
     */
    private final TournamentSummaryTable table;
    private final TournamentTableModel model;

    public DeleteTournamentAction(TournamentSummaryTable table, TournamentTableModel model) {
        super(getMessage("action.deletetournament"));
        this.table = table;
        this.model = model;
    }

    public void actionPerformed(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected.
        if (selectedRow <= -1) {
            return;
        }
        String title = getMessage("action.confirm.deletetournamentfromdatabase");
        // The dialog has a title and an empty message; when it returns false the action ends
        // before any database work.
        boolean ok = DialogUtils.showConfirmDialog(SwingUtilities.getWindowAncestor((Component) e.getSource()),
                title,""
                ,getMessage("button.ok"),
                getMessage("button.cancel"));
        if (! ok) {
            return;
        }

        // The row is read only after the modal confirmation, so it is the row still selected when
        // the user pressed OK.
        int rowIndex = table.convertRowIndexToModel(selectedRow);
        // Captured as a final local so the background step and done() use this tournament even if
        // the table changes meanwhile.
        final Tournament tournament = model.getTournament(rowIndex);
        new SwingWorker<Integer, Object>() {
            @Override
            protected Integer doInBackground() throws InterruptedException, ExecutionException {
                Callable<Integer> task = () -> TournamentQueries.deleteTournament(tournament.getTournamentId());
                // Blocks the worker thread, not the event thread, until the high priority database
                // task finishes.
                return DatabaseServer.getInstance().submit(task, DatabaseTaskPriority.HIGH).get();
            }

            @Override
            protected void done() {
                // get() rethrows any failure from doInBackground as an ExecutionException, so a
                // failed delete is logged here instead of being lost.
                try {
                    get();
                    Log.info("Tournament #" + tournament.getTitle() + " deleted.");
                } catch (InterruptedException | ExecutionException ex) {
                    Log.info("Tournament #" + tournament.getTitle() + " could not be deleted: " + ex);
                }
                // Reached on both success and failure, so the screen is refreshed either way.
                Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
            }
        }.execute();

    }

}
