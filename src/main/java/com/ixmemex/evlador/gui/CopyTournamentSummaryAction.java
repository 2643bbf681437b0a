/*
 * Copies the raw summary text of each selected tournament to the clipboard, with every text
 * preceded by a dashed separator line. Rows are checked in selection order, and the first
 * tournament whose network offers no results shows an info dialog and stops the loop. Otherwise
 * each row gets a SwingWorker that runs a high-priority query on the database server and waits for
 * it off the Swing thread. The shared counter and buffer collect the texts until the worker that
 * completes the count copies them.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.StatisticsQueries;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.db.errors.EmptyResultException;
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

    private final TournamentSummaryTable table;
    private final TournamentTableModel model;
    /**
     * Replaced on every action and shared by all workers started by that action; the worker whose
     * count reaches the selection size copies collectedText.
     */
    private AtomicInteger pendingCount = null;
    private StringBuffer collectedText = null;

    public CopyTournamentSummaryAction(TournamentSummaryTable table, TournamentTableModel model) {
        super(Messages2.getMessage("action.copyrawtournamentsummarytext"));
        this.table = table;
        this.model = model;
    }

    @Override
    public synchronized void actionPerformed(ActionEvent actionEvent) {
        pendingCount = new AtomicInteger(0);
        collectedText = new StringBuffer();
        final int[] selectedRows = table.getSelectedRows();
        for (int selectedRow : selectedRows) {
            // The view index is converted to a model index, so the tournament matches the clicked
            // row under sorting.
            int row = table.convertRowIndexToModel(selectedRow);
            final Tournament tournamentRecord = model.getTournament(row);
            boolean supportsSummaries = tournamentRecord.getNetwork().isTournamentResultsAvailable();
            if (!supportsSummaries) {
                String message = Messages2.getMessage("summary.tournament.copynotavailable.tooltip", tournamentRecord.getNetwork().getText());
                // The event source is used as the dialog parent, so the action has to be fired
                // from a Component or the cast throws.
                MessageDialogs.showInfoDialog((Component) actionEvent.getSource(), message, null, Messages2.getMessage("button.ok"));
                // Workers already started for earlier rows are not cancelled, and later rows are
                // never queued.
                return;
            }
            final long id = tournamentRecord.getTournamentId();
            final String tournamentNumber = tournamentRecord.getTitle();

            new SwingWorker() {
                @Override
                protected Object doInBackground() throws InterruptedException, ExecutionException {
                    return loadSummaryText();
                }

                protected String loadSummaryText() throws InterruptedException, ExecutionException {
                    Callable<String> r = () -> {
                        try {
                            return StatisticsQueries.getInstance().findTournamentSummaryText(id);
                        } catch (EmptyResultException e) {
                            String message = "No tournament summary text in database for tournament #" + tournamentNumber;
                            Log.error(message + ": " + e.getMessage());
                            return message;
                        }
                    };
                    Future<String> submit = DatabaseServer.getInstance().submit(r, DatabaseTaskPriority.HIGH);
                    return submit.get();
                }

                @Override
                protected void done() {
                    try {
                        // Incremented before get(), so a failed load still counts as finished.
                        int current = pendingCount.incrementAndGet();
                        String text = (String) get();
                        collectedText.append("-------------------------------------------\r\n").append(text).append("\r\n");
                        if (current >= selectedRows.length) {
                            ClipboardUtils.copyText(collectedText.toString());
                        }
                    } catch (InterruptedException e) {
                    } catch (ExecutionException e) {
                        Log.error("Failed to load tournament summary text", e);
                    }
                }
            }.execute();
        }
    }
}
