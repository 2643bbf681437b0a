/*
 * Exports every stored hand history of one tournament to a single text file that the user picks.
 * exportSingleTournament asks for the file, shows an indeterminate progress dialog, builds the
 * query task and runs it from a SwingWorker, off the Swing event thread. The worker first empties
 * the file, and the row handler then appends each hand in start-time order. When the worker ends,
 * the progress dialog is hidden, and on success a dialog shows the file location. The progress
 * dialog's cancel listener disposes it and cancels the worker with interruption.
 */
package com.ixmemex.evlador.export;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.TournamentRecord;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.gui.FileSaveChooser;
import com.ixmemex.evlador.gui.dialogs.FileLocationDialog;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.base.Charsets;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.evlador.database.ColumnLabelRowHandler;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public final class SingleTournamentExporter {

    @NotNull
    private static String tournamentFileName(TournamentRecord tournament) {
        return PokerNetworkNames.toFileKey(tournament.getNetwork()) + "_tournament_" + tournament.getTournamentNumber() + ".txt";
    }

    public static void exportSingleTournament(final TournamentRecord tournament) {

        final String filename = tournamentFileName(tournament);

        final JFrame mainFrame = Launcher.getInstance().getMainFrame();
        final File outputFile = FileSaveChooser.chooseSaveFile(mainFrame, filename, ".txt");
        // A null result means no file was chosen, so nothing is shown or queried.
        if (outputFile == null) {
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(mainFrame);
        progressDialog.setStatusText(Messages2.getMessage("export.exportinghandhistory"));
        progressDialog.setIndeterminate(true);
        progressDialog.setMaximum(1);
        progressDialog.pack();
        WindowUtils.showCentered(progressDialog);

        // Selects hand texts joined to the tournament's hero hands by game id, filtered by the
        // tournament's id from getId rather than its tournament number, and ordered by hand start
        // time.
        final String query =
                "SELECT h.text " +
                "FROM HandHistoryText h " +
                " JOIN tournamentherohand f ON h.gameid = f.GAMEID " +
                "WHERE f.tournamentid = ? " +
                " ORDER BY f.startTime";

        ColumnLabelRowHandler resultSetHandler = new ColumnLabelRowHandler() {
            @Override
            @SneakyThrows
            protected boolean handleRow(ResultSet resultSet, int row) {
                // Writing stops once the thread running the handler is interrupted.
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }
                else {
                    String text = resultSet.getString("text") + "\n\n";
                    try {
                        // Each hand is appended and the file reopened per row. The file is emptied
                        // before the export starts, so any old contents are replaced.
                        Files.asCharSink(outputFile, Charsets.UTF_8, FileWriteMode.APPEND).write(text);
                    }
                    catch (IOException e) {
                        throw new ExportException(e);
                    }
                }
                return true;
            }
        };

        long tournamentId = tournament.getId();
        final FutureTask<Void> exportTask = DatabaseServer.getInstance().getQueryRunner().queryHandlerAsync(query, resultSetHandler, tournamentId);

        final SwingWorker<Void, Void> exportWorker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // This must run before the task is submitted, because the row handler only
                // appends.
                Files.asCharSink(outputFile, Charsets.UTF_8).write("");
                // Waits while the database server runs the task. get then rethrows any failure
                // from the handler, so done can log it.
                DatabaseServer.getInstance().submitAndWait(Executors.callable(exportTask));
                exportTask.get();
                return null;
            }

            @Override
            protected void done() {
                // The progress dialog is hidden in every outcome, and get decides what follows.
                // Success shows the location dialog, interruption or cancellation shows nothing,
                // and a failure is only logged.
                progressDialog.setVisible(false);
                try {
                    get();

                    JFrame parent = (JFrame) progressDialog.getOwner();
                    FileLocationDialog locationDialog = new FileLocationDialog(parent, Messages2.getMessage("action.exportsingletournament.exported"));
                    locationDialog.setFilePath(outputFile.getAbsolutePath());
                    locationDialog.pack();
                    locationDialog.setLocationRelativeTo(parent);
                    WindowUtils.setWindowIcons(locationDialog);
                    locationDialog.setVisible(true);
                }
                catch (InterruptedException e) {
                    // intentionally empty
                }
                catch (CancellationException e) {
                    // intentionally empty
                }
                catch (ExecutionException e) {
                    Log.error("Error exporting single tournament", e);
                }

                progressDialog.dispose();
            }
        };

        // Cancelling disposes the dialog at once and interrupts the worker. done then gets a
        // CancellationException and shows nothing.
        progressDialog.setCancelListener(e -> {
            progressDialog.dispose();
            exportWorker.cancel(true);
        });

        exportWorker.execute();
    }
}
