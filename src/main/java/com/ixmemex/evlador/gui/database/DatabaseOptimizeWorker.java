/*
 * Optimizes a fixed list of database tables on a background thread while an application-modal
 * progress dialog shows per-table progress and offers cancel. runOptimization sets the maintenance
 * flag, pauses 1.5 seconds, builds the dialog with a range of 0 to the table count, starts the
 * worker and then blocks in setVisible until done() disposes the dialog. The worker hands the
 * table list to DatabaseOptimizer with a listener: table starts update the dialog message,
 * finished tables are published and applied in process, and the static cancelled flag is polled
 * through isCancelled. done() reports a failure, clears the maintenance flag, shows a completed or
 * cancelled message from the static flags and resets both flags.
 */
package com.ixmemex.evlador.gui.database;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseOptimizer;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class DatabaseOptimizeWorker extends SwingWorker<Void, Integer> implements ActionListener {

    /**
     * Sets the order of optimization and the progress total; the dialog maximum is this array's
     * length, 31 entries.
     */
    private static final String[] TABLE_NAMES = {
            "CFRINGGAMEPLAYERSUMMARY",
            "CFTOURNAMENTPLAYERSUMMARY",
            "CUSTOMFORMULA",
            "ERRORREPORT",
            "HAND",
            "HANDHISTORYFILE",
            "HANDHISTORYTEXT",
            "PLAYER",
            "PLAYERDISTRIBUTIONSCALC",
            "PLAYERSTATISTICSCALC",
            "POKERTABLE",
            "RINGGAMEHEROHAND",
            "RINGGAMEHEROSUMMARY",
            "RINGGAMEPLAYERHAND",
            "RINGGAMEPLAYERHANDCORRECTION",
            "RINGGAMEPLAYERHUDSUMMARY",
            "SESSION",
            "SHARKSCOPEAIANALYSIS",
            "SHARKSCOPEAIANALYSISACTION",
            "SHARKSCOPESTATISTIC",
            "STAKELEVEL",
            "TOURNAMENT",
            "TOURNAMENTBOUNTYWON",
            "TOURNAMENTHEROHAND",
            "TOURNAMENTHEROSUMMARY",
            "TOURNAMENTPLAYERHAND",
            "TOURNAMENTPLAYERHUDSUMMARY",
            "TOURNAMENTSUMMARYTEXT",
            "VILLAINHEROHUDVIEWSUMMARY",
            "VILLAINRINGGAMECOMMONHANDS",
            "VILLAINTOURNAMENTCOMMONHANDS",
    };

    /**
     * Static so the cancel lambda in runOptimization, which holds no worker reference, can set it.
     * It is written on the event thread and read on the worker thread through isCancelled. It is
     * reset in the constructor, in optimizeInBackground and in done().
     */
    private static boolean cancelled = false;
    /**
     * Set only when optimizeTables finishes without cancellation; done() reads it and then resets
     * it.
     */
    private static boolean completed = false;
    private final ProgressDialog progressDialog;
    /**
     * Used only as the monitor for the timed wait. Nothing here notifies it, so the pause lasts
     * the full 1500 ms unless the thread is interrupted.
     */
    private static final Object LOCK = new Object();


    private DatabaseOptimizeWorker(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        cancelled = false;
    }

    /**
     * The caller is held for the 1.5 second pause and then again in setVisible on the modal
     * dialog. The worker is started before setVisible, so it runs while the caller is blocked. The
     * call returns once done() disposes the dialog.
     */
    public static void runOptimization() {
        Preferences.setBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS, true);
        completed = false;
        synchronized (LOCK) {
            try {
                // short pause before the optimization starts
                LOCK.wait(1500L);
            } catch (InterruptedException e) {
                // continue anyway
            }
        }
        ProgressDialog progressDialog = new ProgressDialog(Launcher.getInstance().getMainFrame());
        // Cancel only sets the flag; the optimizer sees it the next time it calls isCancelled.
        ActionListener actionListener = actionEvent -> cancelled = true;
        progressDialog.setIndeterminate(false);
        progressDialog.setMaximum(TABLE_NAMES.length);
        progressDialog.setMinimum(0);
        progressDialog.setValue(0);
        progressDialog.addCancelListener(actionListener);
        progressDialog.pack();
        progressDialog.setLocationRelativeTo(Launcher.getInstance().getMainFrame());
        progressDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        DatabaseOptimizeWorker databaseOptimizeWorker = new DatabaseOptimizeWorker(progressDialog);
        databaseOptimizeWorker.execute();
        progressDialog.setVisible(true);
    }


    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        cancelled = true;
    }

    protected Void optimizeInBackground() {
        cancelled = false;
        optimizeTables();
        return null;
    }

    @Override
    protected void process(List<Integer> chunks) {
        super.process(chunks);
        if (!chunks.isEmpty()) {
            progressDialog.setValue(chunks.get(chunks.size() - 1));
        }
    }

    /**
     * get() rethrows any exception from optimizeTables. The dialog is disposed on both paths,
     * which also releases runOptimization from setVisible. After a failure completed is still
     * false, so only the error dialog appears unless cancel was also pressed.
     */
    @Override
    protected void done() {
        try {
            get();
            progressDialog.dispose();
        } catch (Exception ouch) {
            Log.error("Error optimizing database: " + ouch.getMessage());
            String header = Translations.get("optimizedatabase.failed", ouch.getMessage());
            String body = "";
            String buttonText = Translations.get("button.close");
            MessageDialogs.showError(Launcher.getInstance().getMainFrame() , header, body, buttonText);
            progressDialog.dispose();
        }
        Preferences.setBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS, false);

        if (completed) {
            String header = Translations.get("optimizedatabase.completed");
            String body = "";
            String buttonText = Translations.get("button.close");
            MessageDialogs.showWarning(Launcher.getInstance().getMainFrame(), header, body, buttonText);
        }
        if (cancelled) {
            String header = Translations.get("optimizedatabase.canceled");
            String body = "";
            String buttonText = Translations.get("button.close");
            MessageDialogs.showWarning(Launcher.getInstance().getMainFrame(), header, body, buttonText);
        }
        completed = false;
        cancelled = false;
    }

    /**
     * The maintenance flag is cleared in finally, so it is reset even if the optimizer throws. The
     * two check-time preferences are written only when the run was not cancelled.
     */
    public void optimizeTables() {
        try {
            DatabaseOptimizer.optimizeTables(TABLE_NAMES, new DatabaseOptimizer.OptimizationListener() {
                @Override
                public boolean isCancelled() {
                    if(cancelled) {
                        SwingUtilities.invokeLater(() -> progressDialog.setMessage("Optimizing cancelled for the rest of tables."));

                        // Publishing the full table count fills the bar even though the remaining
                        // tables are skipped.
                        publish(TABLE_NAMES.length);
                        Preferences.setBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS, false);
                    }
                    return cancelled;
                }
                @Override
                public void onTableStart(String tableName, int tableIndex, int totalTables) {
                    // Index and total are shown as the optimizer passes them, for example "HAND
                    // (5/31)...".
                    String tableMessage = tableName + " (" + tableIndex + "/" + totalTables + ")...";

                    SwingUtilities.invokeLater(() ->
                            progressDialog.setMessage(Translations.get("optimizedatabase.optimizing", tableMessage))
                    );
                }
                @Override
                public void onTableDone(int completedTables) {
                    publish(completedTables);
                }
            });

            if(!cancelled) {
                Log.info("Database optimization completed successfully.");
                completed = true;
                Preferences.setLong(UserDefaults.OPTIMIZE_DATABASE_CHECK_TIME, System.currentTimeMillis());
                Preferences.setLong(UserDefaults.OPTIMIZED_DATABASE_LAST_TIME, System.currentTimeMillis());
            } else {
                Log.info("Database optimization cancelled by user.");
            }
        } finally {
            Preferences.setBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS, false);
        }
    }

    @Override
    protected Void doInBackground() {
        return optimizeInBackground();
    }

}
