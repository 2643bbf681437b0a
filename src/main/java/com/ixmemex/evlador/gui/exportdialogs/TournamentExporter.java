/*
 * Exports the hands of one tournament to a text file. It asks for a save location, shows an
 * indeterminate progress dialog, runs the export task on the DatabaseTaskService from a
 * SwingWorker, and then shows the saved path. Cancelling closes the dialog and interrupts the
 * worker. Cancellation and interruption end silently, while other failures are only logged.
 */
package com.ixmemex.evlador.gui.exportdialogs;

import com.ixmemex.evlador.export.TournamentExports;
import com.ixmemex.evlador.gui.FileChooserDialogs;
import com.ixmemex.evlador.gui.dialogs.FileLocationDialog;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

public final class TournamentExporter {

    /**
     * The suggested name comes from the tournament's network and title with a ".txt" extension; a
     * null result means the user cancelled, and nothing is shown or run.
     */
    public static void exportTournament(final JFrame frame, final Tournament tournament) {
        final File saveFile = FileChooserDialogs.chooseSaveFile(
            frame,
            TournamentExports.tournamentFileName(tournament.getNetwork(), tournament.getTitle()),
            ".txt"
        );
        if (saveFile == null) return;

        final ProgressDialog dialog = new ProgressDialog(frame);
        dialog.setMessage(Translations.get("export.exportinghandhistory"));
        dialog.setIndeterminate(true);
        dialog.setProgressMode(1);
        dialog.pack();
        WindowHelper.packAndShow(dialog);

        final FutureTask<Void> task = TournamentExports.exportTournamentHands(tournament, saveFile);
        final SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                // Writing an empty string first creates the file, or empties an existing one,
                // before the export task writes to it.
                Files.asCharSink(saveFile, Charsets.UTF_8).write("");
                final DatabaseTaskService service = DatabaseTaskService.getInstance();
                service.runCallable(Executors.callable(task));
                // Waits for the export and rethrows any failure it had as an ExecutionException,
                // which done then receives through get().
                task.get();
                return null;
            }

            @Override
            protected void done() {
                dialog.setVisible(false);
                try {
                    get();
                    final JFrame owner = (JFrame) dialog.getOwner();
                    final FileLocationDialog finishedDialog = new FileLocationDialog(owner, Translations.get(
                        "action.exportsingletournament.exported"));
                    finishedDialog.setFilePath(saveFile.getAbsolutePath());
                    finishedDialog.pack();
                    finishedDialog.setLocationRelativeTo(owner);
                    WindowHelper.setWindowIcons(finishedDialog);
                    finishedDialog.setVisible(true);
                } catch (final InterruptedException ignored) {
                } catch (final CancellationException ignored) {
                } catch (final ExecutionException e) {
                    Log.error("Error exporting single tournament", e);
                }
                dialog.dispose();
            }
        };
        // cancel(true) interrupts the worker thread; done then receives a CancellationException
        // from get() and skips the finished dialog.
        dialog.setCancelListener(event -> {
            dialog.dispose();
            worker.cancel(true);
        });
        worker.execute();
    }
}
