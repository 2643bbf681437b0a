/*
 * Action that records a replay video of every hand in the tournament selected in the summary
 * table. actionPerformed checks the selection and the prize, then starts RecordTournamentWorker.
 * The worker queries the hand ids on a background thread through DatabaseTaskService. Back on the
 * event thread, it hands them to ReplayRecorder with a file name from buildReplayFileName.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.queries.TournamentHandQueries;
import com.ixmemex.evlador.export.NetworkSlug;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.replayer.ReplayRecorder;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;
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

public class RecordTournamentAction extends AbstractAction
{
    private final TournamentSummaryTable table;
    private final TournamentTableModel tournamentModel;

    public RecordTournamentAction(TournamentSummaryTable table, TournamentTableModel tournamentModel)
    {
        super(Translations.translate("action.recordtournamentaction"));
        this.table = table;
        this.tournamentModel = tournamentModel;
    }

    public void actionPerformed(ActionEvent e)
    {
        // With no table or no selected row the action does nothing.
        if (table == null) return;
        int row = table.getSelectedRow();
        if (row == -1) return;
        // The selected row is a view index; converting it picks the right tournament when the
        // table is sorted or filtered.
        row = table.convertRowIndexToModel(row);

        Tournament tournament = tournamentModel.getTournament(row);
        // A tournament with zero prize cents is refused with an error dialog. The event source is
        // cast to JComponent, so the event must come from a Swing component.
        if (tournament.getPrizeCents() == 0)
        {
            MessageDialogs.showError((JComponent) e.getSource(), Translations.translate("handreplayer.recorder.unabletorecordtournament"), Translations.translate("handreplayer.recorder.unabletorecordtournament.submessage"), Translations.translate("button.ok"));
            return;
        }

        new RecordTournamentWorker(tournament).execute();
    }

    private class RecordTournamentWorker extends SwingWorker<List<Integer>, Void>
    {
        /**
         * The task is built in the constructor on the calling thread but is not run there; it runs
         * only once fetchHands submits it.
         */
        private final FutureTask<List<Integer>> handsTask;
        private final Tournament tournament;

        public RecordTournamentWorker(Tournament tournament)
        {
            handsTask = TournamentHandQueries.queryHandIds(tournament.getTournamentId());
            this.tournament = tournament;
        }

        protected List<Integer> fetchHands() throws InterruptedException, ExecutionException
        {
            // The task is submitted at MEDIUM priority, then get blocks this background thread
            // until the query finishes. A failure in the query surfaces as ExecutionException.
            DatabaseTaskService.getInstance().submitTask(handsTask, DatabaseTaskPriority.MEDIUM);
            List<Integer> list = handsTask.get();
            return list;
        }

        @Override
        protected void done()
        {
            // done runs on the event dispatch thread, so the recorder and any error dialog start
            // from there.
            final JFrame mainFrame = Launcher.getInstance().getMainFrame();
            try
            {
                // get returns the list from doInBackground or rethrows its failure wrapped in
                // ExecutionException.
                List<Integer> result = get();
                ReplayRecorder.recordHands(mainFrame, buildReplayFileName(tournament), result);
            }
            catch (InterruptedException e)
            {
                // do nothing
            }
            catch (ExecutionException e)
            {
                // The wrapped cause is logged and its text shown in an error dialog, and no
                // recording starts.
                Throwable cause = e.getCause();
                Log.error("Error getting hands for video", cause);
                JOptionPane.showMessageDialog(mainFrame, String.format("Unexpected problem: %s", cause.toString()), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        @Override
        protected List<Integer> doInBackground() throws InterruptedException, ExecutionException
        {
            return fetchHands();
        }
    }

    @NotNull
    private static String buildReplayFileName(Tournament tournament)
    {
        // Example: if slugify returns "net" and the title is "Main Event", the name is "net_Main
        // Event_replay.mov". The title is used as it stands.
        return NetworkSlug.slugify(tournament.getNetwork()) + "_" + tournament.getTitle() + "_replay.mov";
    }


}
