/*
 * Runs a PokerCraft import of one file on a SwingWorker behind a progress dialog. PokerCraftImport
 * does the work and gets three callbacks: a FileSink feeding a GameProducer, a DatabaseCounter
 * running count queries on the database server at high priority, and a ProgressListener publishing
 * hand counts and reporting cancellation. Cancellation is an AtomicBoolean set from the dialog and
 * polled by the import. done disposes the dialog and shows a cancelled, nothing-found, done or
 * failed message built from the returned Result.
 */
package com.ixmemex.evlador.importing;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.HandStatisticsQuery;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.loader.GameProducer;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;

import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingWorker;

/**
 * Imports a PokerCraft export file in the background while showing a
 * progress dialog.
 * <p>
 * A thin Swing wrapper around {@link PokerCraftImport}, which does the
 * import work itself.
 */
public final class PokerCraftImporter extends SwingWorker {

    /** How long to wait for the import to finish storing. */
    private static final long finishTimeoutMinutes = 30;

    /** How long to wait for room for another file. */
    private static final long roomTimeoutMinutes = 5;

    private final Window owner;
    private final File file;
    private final ProgressDialog progressDialog;
    /**
     * Written from the dialog's cancel button and read on the worker thread; process also reads it
     * to stop moving the bar once cancelling has begun.
     */
    private final AtomicBoolean cancelRequested = new AtomicBoolean();

    private PokerCraftImporter(final Window owner, final File file, final ProgressDialog progressDialog) {
        this.owner = owner;
        this.file = file;
        this.progressDialog = progressDialog;
    }

    /**
     * Shows the progress dialog and starts the import.
     */
    public static void start(final Window owner, final File file) {
        final ProgressDialog progressDialog = new ProgressDialog(owner);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(Translations.get("pokercraft.import.progress", file.getName()));
        final PokerCraftImporter importer = new PokerCraftImporter(owner, file, progressDialog);
        // The cancel listener is registered before the dialog is shown and the worker started.
        progressDialog.addCancelListener(e -> importer.cancel());
        progressDialog.pack();
        progressDialog.setLocationRelativeTo(owner);
        progressDialog.setVisible(true);
        importer.execute();
    }

    /** Asks the worker to stop at its next checkpoint. */
    private void cancel() {
        // compareAndSet lets only the first click log and relabel the dialog; repeated clicks do
        // nothing.
        if (cancelRequested.compareAndSet(false, true)) {
            Log.info("PokerCraft import of " + file + ": cancelled by the customer");
            progressDialog.setMessage(Translations.get("pokercraft.import.cancelling"));
            // The bar returns to indeterminate, and process leaves it that way from now on.
            progressDialog.setIndeterminate(true);
        }
    }

    protected PokerCraftImport.Result createImportTask() {
        final GameProducer gameProducer = Services.getInstance().getLoader().getLoader().createGameProducer();
        final PokerCraftImport.FileSink sink = new PokerCraftImport.FileSink() {
            @Override
            public void submit(final File f) {
                gameProducer.submitFile(f);
            }

            @Override
            public void awaitStored() throws Exception {
                // A timeout only logs a warning and returns normally, so it does not fail the
                // import.
                if (!gameProducer.offerWithTimeout(finishTimeoutMinutes, TimeUnit.MINUTES)) {
                    Log.warning("The PokerCraft import did not finish storing within " + finishTimeoutMinutes + " minutes");
                }
            }

            @Override
            public void awaitRoom() throws Exception {
                // Same for waiting on capacity: after five minutes a warning is logged and the
                // import goes on.
                if (!gameProducer.waitForCapacity(roomTimeoutMinutes, TimeUnit.MINUTES)) {
                    Log.warning("The PokerCraft import had no room for another file for " + roomTimeoutMinutes + " minutes");
                }
            }
        };
        final PokerCraftImport.DatabaseCounter counter = new PokerCraftImport.DatabaseCounter() {
            @Override
            public long countHands() {
                // Blocks the worker until the database task finishes; see runDatabaseTask for how
                // failures surface.
                return runDatabaseTask(() -> HandStatisticsQuery.getInstance().countHands());
            }

            @Override
            public long countTournamentSummaries() {
                return runDatabaseTask(() -> HandStatisticsQuery.getInstance().countTournamentSummaries());
            }
        };
        return PokerCraftImport.run(file.toPath(), sink, counter, new PokerCraftImport.ProgressListener() {
            @Override
            public void progress(final int processedHands, final int totalHands) {
                // The pair reaches process as one int array: index 0 is hands processed, index 1
                // the total.
                publish(new int[]{processedHands, totalHands});
            }

            @Override
            public boolean isCancelRequested() {
                return cancelRequested.get();
            }
        });
    }

    @Override
    protected void process(final List list) {
        // The first report switches the bar from indeterminate to determinate; a report of [250,
        // 1000] sets the maximum to 1000 and the value to 250.
        if (!cancelRequested.get() && !list.isEmpty()) {
            // Only the latest progress report counts.
            final int[] counts = (int[]) list.get(list.size() - 1);
            progressDialog.setIndeterminate(false);
            progressDialog.setMaximum(counts[1]);
            progressDialog.setValue(counts[0]);
        }
    }

    /**
     * Submits the query at HIGH priority and blocks for its Integer, widened to long. An interrupt
     * restores the thread's flag and an execution failure is unwrapped to its cause; either way an
     * IllegalStateException ends the import and reaches done through get.
     */
    private static long runDatabaseTask(final Callable<Integer> task) {
        try {
            return DatabaseServer.getInstance()
                    .submitCallableWithPriority(task, DatabaseTaskPriority.HIGH)
                    .get();
        } catch (final InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(ex);
        } catch (final ExecutionException ex) {
            throw new IllegalStateException(ex.getCause());
        }
    }

    @Override
    protected void done() {
        // Disposed first, on every path, before any result dialog appears.
        progressDialog.dispose();
        final String close = Translations.get("button.close");
        try {
            final PokerCraftImport.Result result = (PokerCraftImport.Result) get();
            final String summary = Translations.get("pokercraft.import.result",
                    result.getHandsAdded(), result.getTournamentSummariesAdded(), result.getEntriesRead());
            // Cancellation is checked before nothing-found, so a cancelled run always shows the
            // counts reached so far.
            if (result.isCancelled()) {
                MessageDialogs.showWarning(owner,
                        Translations.get("pokercraft.import.cancelled"),
                        summary + "<br><br>" + Translations.get("pokercraft.import.cancelled.again"),
                        close);
            } else if (result.isNothingFound()) {
                MessageDialogs.showWarning(owner,
                        Translations.get("pokercraft.import.nothing", file.getName()),
                        "",
                        close);
            } else {
                MessageDialogs.showWarning(owner,
                        Translations.get("pokercraft.import.done"),
                        summary,
                        close);
            }
        } catch (final InterruptedException ex) {
            // An interrupt only restores the flag; no dialog is shown.
            Thread.currentThread().interrupt();
        } catch (final ExecutionException ex) {
            // Falls back to the wrapper when there is no cause; String.valueOf shows a null
            // message as "null".
            final Throwable cause = ex.getCause() == null ? ex : ex.getCause();
            Log.error("PokerCraft import of " + file + " failed", cause);
            MessageDialogs.showError(owner,
                    Translations.get("pokercraft.import.failed", file.getName()),
                    String.valueOf(cause.getMessage()),
                    close);
        }
    }

    @Override
    protected Object doInBackground() {
        return createImportTask();
    }
}
