/*
 * Lets the user turn one tournament selected in the summary table into a replay video. The action
 * maps the selected view row to a model row, and it refuses tournaments whose prize is zero with a
 * warning. Otherwise it starts a worker that queues a hand-id query on the database server at
 * medium priority and waits for it off the event thread. When the worker finishes, it passes the
 * ids and a file name built from the network and title to the recording launcher. A query failure
 * is logged and shown in an error dialog.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.export.PokerNetworkNames;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.replayer.HandsRecordingLauncher;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import org.jetbrains.annotations.NotNull;

public class RecordTournamentAction extends AbstractAction {

    private final TournamentSummaryTable recordTable;
    private final TournamentTableModel model;

    public RecordTournamentAction(TournamentSummaryTable recordTable, TournamentTableModel model) {
        super(Messages2.getMessage("action.recordtournamentaction"));
        this.recordTable = recordTable;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // A missing table or no selection (getSelectedRow returns -1) makes the action do nothing.
        if (recordTable == null) return;
        int selectedRow = recordTable.getSelectedRow();
        if (selectedRow == -1) return;
        // The table may be sorted or filtered, so the view index must be converted before asking
        // the model; otherwise a different tournament than the highlighted one would be recorded.
        selectedRow = recordTable.convertRowIndexToModel(selectedRow);
        Tournament tournamentRecord = model.getTournament(selectedRow);
        // A prize of zero cents stops recording with a warning. The event source is cast to
        // JComponent to parent the dialog, so the action must be fired from a Swing component.
        if (tournamentRecord.getPrizeCents() == 0) {
            DialogUtils.showWarningDialog((JComponent) event.getSource(),
                                          Messages2.getMessage("handreplayer.recorder.unabletorecordtournament"),
                                          Messages2.getMessage("handreplayer.recorder.unabletorecordtournament.submessage"),
                                          Messages2.getMessage("button.ok"));
            return;
        }
        // Loading the hands runs on a worker so the database query never blocks the event thread.
        new HandLoadWorker(tournamentRecord).execute();
    }

    @NotNull
    private static String replayFileName(final Tournament tournament) {
        return PokerNetworkNames.toFileKey(tournament.getNetwork()) + "_" + tournament.getTitle() + "_replay.mov";
    }

    /**
     * Fetches the tournament's hand game ids on the worker thread, then starts recording from
     * done() on the event thread.
     */
    private class HandLoadWorker extends SwingWorker<List<Integer>, Void> {

        private final FutureTask<List<Integer>> handsTask;
        private final Tournament tournament;

        public HandLoadWorker(final Tournament tournament) {
            // The query task is only created here, on the event thread; it is queued later, when
            // doInBackground runs.
            this.handsTask = HandQueries.getTournamentHandGameIds(tournament.getTournamentId());
            this.tournament = tournament;
        }

        protected List<Integer> fetchHands() throws InterruptedException, ExecutionException {
            // The task runs from the database server's queue, and get() blocks the worker thread
            // until it completes, rethrowing any failure as ExecutionException.
            DatabaseServer.getInstance().enqueue(handsTask, DatabaseTaskPriority.MEDIUM);
            return handsTask.get();
        }

        @Override
        protected void done() {
            final JFrame mainFrame = Launcher.getInstance().getMainFrame();
            try {
                // get() returns the id list produced by doInBackground or rethrows its failure.
                final List list = get();
                HandsRecordingLauncher.recordHands(mainFrame, replayFileName(tournament), list);
            } catch (InterruptedException ignored) {
            } catch (ExecutionException e) {
                // The underlying cause is logged and its toString is shown in the error dialog
                // text.
                final Throwable cause = e.getCause();
                Log.error("Error getting hands for video", cause);
                JOptionPane.showMessageDialog(mainFrame, String.format("Unexpected problem: %s", cause.toString()),
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }

        @Override
        protected List<Integer> doInBackground() throws InterruptedException, ExecutionException {
            return fetchHands();
        }
    }
}
