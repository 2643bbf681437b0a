/*
 * Swing action that copies stored summary text for the tournaments selected in a summary table to
 * the clipboard. For each selected row it converts the view index to the model index, looks up the
 * tournament, and starts one SwingWorker that loads the text through the database task service.
 * Each worker's done() counts itself and appends its text to a shared buffer. The worker that
 * brings the count up to the number of selected rows copies the whole buffer. Texts appear in
 * completion order, separated by dashed lines.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.services.DatabaseQueryService;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.database.query.EmptyResultException;
import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.SwingWorker;

public class CopyTournamentSummaryAction extends AbstractAction {

    private final TournamentSummaryTable summaryTable;

    private final TournamentTableModel rowSource;

    /**
     * Replaced on every invocation; counts the workers of the current run that have reached
     * done().
     */
    private AtomicInteger completedCount = null;

    /**
     * Collects the texts of the current run; a new buffer is created each time the action runs.
     */
    private StringBuffer summaryText = null;

    public CopyTournamentSummaryAction(TournamentSummaryTable summaryTable, TournamentTableModel rowSource) {
        super(Translations.get("action.copyrawtournamentsummarytext"));
        this.summaryTable = summaryTable;
        this.rowSource = rowSource;
    }

    @Override
    public synchronized void actionPerformed(ActionEvent e) {
        completedCount = new AtomicInteger(0);
        summaryText = new StringBuffer();
        final int[] selectedRows = summaryTable.getSelectedRows();
        for (final int rowIndex : selectedRows) {
            final int modelRowIndex = summaryTable.convertRowIndexToModel(rowIndex);
            final Tournament tournament = rowSource.getTournament(modelRowIndex);
            // The loop stops at the first tournament whose room has no results, showing a warning
            // over the component that fired the event.
            if (!tournament.getStats().getPokerRoom().isTournamentResultsAvailable()) {
                String msg = Translations.get("summary.tournament.copynotavailable.tooltip", tournament.getName().getText());
                MessageDialogs.showWarning((Component) e.getSource(), msg, null, Translations.get("button.ok"));
                return;
            }

            final long tournamentId = tournament.getTournamentId();
            final String tournamentNo = tournament.getTitle();
            new SwingWorker() {
                protected String loadSummary() throws InterruptedException, ExecutionException {
                    Callable<String> callable = new Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            try {
                                // A missing summary is logged and its message is returned as the
                                // text, so that tournament still adds a block and still counts
                                // toward the total.
                                return DatabaseQueryService.getInstance().formatAmount(tournamentId);
                            } catch (EmptyResultException e) {
                                final String msg = "No tournament summary text in database for tournament #" + tournamentNo;
                                Log.error(msg + ": " + e.getMessage());
                                return msg;
                            }
                        }
                    };
                    Future<String> future = DatabaseTaskService.getInstance().submitCallable(callable, DatabaseTaskPriority.HIGH);
                    return future.get();
                }

                @Override
                protected void done() {
                    try {
                        // Counted before get(), so a failed load is still counted although it adds
                        // no text.
                        int n = completedCount.incrementAndGet();
                        String summary = (String) get();
                        summaryText.append("-------------------------------------------\r\n").append(summary).append("\r\n");
                        // With three rows selected, only the worker that finishes third sees n
                        // equal to 3 and copies the buffer holding all the texts.
                        if (n >= selectedRows.length) {
                            ClipboardUtils.copyText(summaryText.toString());
                        }
                    } catch (InterruptedException ex) {
                        // Ignored; the worker has already finished.
                    } catch (ExecutionException ex) {
                        Log.error("Failed to load tournament summary text", ex);
                    }
                }

                @Override
                protected Object doInBackground() throws InterruptedException, ExecutionException {
                    return loadSummary();
                }
            }.execute();
        }
    }

}
