/*
 * Runs a database backup or restore on a background thread while a non-modal progress dialog is
 * shown, then reports how it ended. The static entry methods build a worker, set its file,
 * operation type and optional callback, store a new dialog in the shared static field, and call
 * execute. doInBackground shows the dialog and calls the backup or restore, with the
 * maintenance-in-progress preference set around the call. done() runs on the event thread: it
 * reads the outcome through get(), clears the preference and disposes the dialog. It then either
 * hands the outcome to the callback or shows its own dialog, and a restore with no callback ends
 * by exiting the application whether it succeeded or not.
 */
package com.ixmemex.evlador.gui.database;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DataSourceFactory;
import com.ixmemex.evlador.database.customformulas.DatabaseBackup;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.actions.ExitAction;
import com.ixmemex.evlador.gui.forms.ProgressDialog2;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import org.jetbrains.annotations.Nullable;

public class DatabaseBackupsWorker extends SwingWorker<Void, Void> implements ActionListener {

    /**
     * Shared by every worker instance: each backup or restore call replaces it, and
     * performOperation and done() use whichever dialog it holds when they run.
     */
    private static ProgressDialog2 progressDialog;

    private File file;
    private DatabaseWorkerType workerType;
    private DatabaseBackupsWorker.BackupCallback callback;


    /**
     * Instances come only from the static backup and restore methods, which set the fields before
     * execute is called.
     */
    private DatabaseBackupsWorker() {
    }

    /**
     * Passes no callback, so done() shows its own completion or error dialog.
     */
    public static void backup(File backupDirectory) {
        backup(backupDirectory, null);
    }

    /**
     * Starts a backup of the whole database to <code>backupDirectory</code>.
     *
     * @param backupDirectory the directory to store the backup in
     * @param backupFinishedListener the finished listener (if any)
     */
    public static void backup(File backupDirectory, @Nullable BackupCallback backupFinishedListener) {
        DatabaseBackupsWorker databaseBackupsWorker = new DatabaseBackupsWorker();
        databaseBackupsWorker.file = backupDirectory;
        databaseBackupsWorker.callback = backupFinishedListener;
        databaseBackupsWorker.workerType = DatabaseWorkerType.BACKUP;

        // Create the progress dialog and start the worker
        progressDialog = createProgressDialog(DatabaseWorkerType.BACKUP);
        // The dialog is only created here; performOperation makes it visible once the worker is
        // running.
        databaseBackupsWorker.execute();
    }

    /**
     * No callback is set, so done() always shows a message and then exits the application; on
     * success it calls ExitAction.quit() first.
     */
    public static void restore(File backupDirectory) {
        DatabaseBackupsWorker databaseBackupsWorker = new DatabaseBackupsWorker();
        databaseBackupsWorker.file = backupDirectory;
        databaseBackupsWorker.workerType = DatabaseWorkerType.RESTORE;

        // Create the progress dialog and start the worker
        progressDialog = createProgressDialog(DatabaseWorkerType.RESTORE);
        databaseBackupsWorker.execute();
    }

    /**
     * BACKUP selects the backup strings and any other type selects the restore strings. The dialog
     * is non-modal and always on top, so it stays in view while the main frame remains usable.
     * Besides returning the dialog, this also assigns the static field.
     */
    private static ProgressDialog2 createProgressDialog(DatabaseWorkerType databaseWorkerType) {
        String progressTitle = databaseWorkerType == DatabaseWorkerType.BACKUP ? Translations.get("databasebackup.backup.title") : Translations.get("databasebackup.restore.title");
        String progressMessage = databaseWorkerType == DatabaseWorkerType.BACKUP ? Translations.get("databasebackup.backup.in.progress") : Translations.get("databasebackup.restore.in.progress");

        progressDialog = ProgressDialog2.create(Launcher.getInstance().getMainFrame().getRootPane(), progressTitle, progressMessage);
        progressDialog.pack();
        progressDialog.setAlwaysOnTop(true);
        progressDialog.setModal(false);
        return progressDialog;
    }

    /**
     * Does nothing with the event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    protected Void doInBackground() throws IOException, SQLException {
        return performOperation();
    }

    /**
     * Runs on the worker thread, so showing and starting the dialog is posted to the event thread,
     * and the operation proceeds without waiting for the dialog to appear.
     */
    protected Void performOperation() throws IOException, SQLException {
        SwingUtilities.invokeLater(() -> {
            progressDialog.setVisible(true);
            progressDialog.startProgress();
        });

        // Any type other than BACKUP is treated as a restore.
        if (workerType == DatabaseWorkerType.BACKUP) {
            backupDatabase();
        } else {
            restoreDatabase();
        }
        return null;
    }

    /**
     * If the restore call throws, the second preference write is skipped; done() clears the flag
     * in that case.
     */
    private void restoreDatabase() {
        Preferences.setBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS, true);
        DatabaseBackup.restore(DataSourceFactory.derbyDatabaseName(), file);
        Preferences.setBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS, false);
    }

    private void backupDatabase() throws IOException, SQLException {
        Preferences.setBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS, true);
        DatabaseBackup.backup(file);
        Preferences.setBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS, false);
    }

    /**
     * get() rethrows any failure of the background work. The message of that exception becomes the
     * error text for the log, the callback and the dialogs.
     */
    @Override
    protected void done() {
        boolean result = true;
        String errorMessage = "";
        try {
            get();
        } catch (Exception e) {
            errorMessage = e.getMessage();
            result = false;
            Log.error("Error while " + ((workerType == DatabaseWorkerType.BACKUP) ? "backuping" : "restoring") + " database, error: " + errorMessage);
        }

        // Cleared again here so a failed operation does not leave the maintenance flag set.
        Preferences.setBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS, false);
        progressDialog.stopProgress();
        progressDialog.setVisible(false);
        progressDialog.dispose();

        if (callback != null) {
            // The callback receives null only on success; on failure a null message is replaced by
            // "", so a failure always arrives as a non-null string.
            callback.finished(file, result ? null : (errorMessage == null ? "" : errorMessage));
        } else
            if (result) {
                if (workerType == DatabaseWorkerType.BACKUP) {
                    String header = Translations.get("databasebackup.backup.completed", file.getAbsolutePath());
                    String body = "";
                    String buttonText = Translations.get("button.ok");
                    MessageDialogs.showWarning(Launcher.getInstance().getMainFrame(), header, body, buttonText);
                } else {
                    String header = Translations.get("databasebackup.restore.completed", AppConstants.APP_NAME);
                    String body = "";
                    String buttonText = Translations.get("button.ok");
                    MessageDialogs.showWarning(Launcher.getInstance().getMainFrame(), header, body, buttonText);
                    // After a successful restore the application shuts down, so the restored
                    // database is loaded on the next start.
                    ExitAction.quit();

                    System.exit(0);
                }
            } else {
                if (workerType == DatabaseWorkerType.BACKUP) {
                    String header = Translations.get("databasebackup.backup.error", errorMessage);
                    String body = "";
                    String buttonText = Translations.get("button.ok");
                    MessageDialogs.showError(Launcher.getInstance().getMainFrame(), header, body, buttonText);
                } else {
                    String header = Translations.get("databasebackup.restore.error", errorMessage);
                    String body = Translations.get("databasebackup.restore.error.restart", AppConstants.APP_NAME);
                    String buttonText = Translations.get("button.ok");
                    MessageDialogs.showError(Launcher.getInstance().getMainFrame(), header, body, buttonText);
                    // A failed restore also exits, after the error dialog tells the user to
                    // restart.
                    System.exit(0);
                }
            }
    }


    public enum DatabaseWorkerType {
        BACKUP,
        RESTORE
    }


    public interface BackupCallback {

        /**
         * Called after a successful or unsuccessful attempt to backup the database.
         *
         * @param file the backup file
         * @param error null if the database was successfully backed up, used to provide an error message otherwise
         */
        void finished(File file, @Nullable String error);
    }
}
