/*
 * Deletes the tournament selected in a tournament table after the user confirms. actionPerformed
 * maps the selected view row to the model, reads the Tournament stored there and starts a
 * SwingWorker whose background step submits TournamentQueries.deleteTournament to
 * DatabaseTaskExecutor. The worker's done step logs the deletion and refreshes the selected
 * screen.
 */
package com.ixmemex.evlador.gui;

import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.gui.tables.TournamentTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.services.DatabaseAccess;
import com.ixmemex.evlador.services.DatabaseTaskExecutor;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class DeleteTournamentAction
        extends AbstractAction {

    private final TournamentTable tournamentTable;
    private final TournamentTableModel tournamentModel;

    public DeleteTournamentAction(TournamentTable tournamentTable, TournamentTableModel tournamentModel) {
        super(translate("action.deletetournament"));
        this.tournamentTable = tournamentTable;
        this.tournamentModel = tournamentModel;
    }

    public void actionPerformed(ActionEvent e) {

        int selectedRow = tournamentTable.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, in which case nothing happens.
        if (selectedRow <= -1) {
            return;
        }

        String confirmDeleteMessage = translate("action.confirm.deletetournamentfromdatabase");
        // The dialog's parent is the window holding the clicked component, so the event source
        // must be a Component. Cancelling stops before the model is read.
        Boolean ok = MessageDialogs.confirm(SwingUtilities.getWindowAncestor((Component) e.getSource()),
                confirmDeleteMessage,
                "",
                translate("button.ok"),
                translate("button.cancel"));
        if (!ok) {
            return;
        }

        // The view row can differ from the model row once the table is sorted or filtered; for
        // example, view row 0 may be model row 5. Converting first picks the tournament the user
        // sees selected.
        int modelIndex = tournamentTable.convertRowIndexToModel(selectedRow);
        // Captured before the worker starts, so later selection changes do not alter which
        // tournament is deleted.
        final Tournament tournament = tournamentModel.getTournament(modelIndex);
        // The delete runs at HIGH priority and blocks a worker thread, not the event thread.
        // done() then refreshes the current screen on the event thread.
        new SwingWorker<Object, Object>() {

            protected Integer deleteTournamentInBackground()
                    throws InterruptedException, ExecutionException {
                final Callable<Integer> throwsFunction = () -> TournamentQueries.deleteTournament(
                        tournament.getId());
                Integer tournamentRowId = DatabaseTaskExecutor.getInstance().submitCallable(
                        throwsFunction, DatabaseTaskPriority.HIGH).get();
                return tournamentRowId;
            }

            protected void done() {
                // Logs the tournament number, while the delete itself uses the tournament id.
                Log.info("Tournament #" + tournament.getNumber() + " deleted.");
                Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
            }

            protected Object doInBackground()
                    throws InterruptedException, ExecutionException {
                return deleteTournamentInBackground();
            }
        }.execute();
    }
}
