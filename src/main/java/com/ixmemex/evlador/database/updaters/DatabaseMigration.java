/*
 * Checks that the disk holding the new database has room, then copies the old database into the
 * new one on a SwingWorker while one static progress dialog shows status text and a percentage.
 * migrate stores the optional URL and URI in static fields that the worker reads, then blocks in
 * runMigration until the worker finishes. Progress goes 5, 10, 40 and 50, then 50 to 95 during the
 * row copy, 98 after the identity reset and 100 at the end. On any exception the worker closes
 * both connections, passes the old database file to DatabaseFiles.delete, publishes an error
 * message and rethrows.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseConnections;
import com.ixmemex.evlador.database.DatabaseFiles;
import com.ixmemex.evlador.database.DatabaseTasks;
import com.ixmemex.evlador.database.DerbyDriverLoader;
import com.ixmemex.evlador.event.EventDispatcher;
import com.ixmemex.evlador.event.MigrationStartedEvent;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.StreamUtils;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.net.URI;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;

/**
 * Handles the application update (needs to migrate the Derby database).
 */
public class DatabaseMigration {
    /**
     * Built when the class is first used, and createProgressDialog already makes it visible. The
     * worker callbacks and updateProgress all share this instance.
     */
    private static final ProgressDialog progressDialog = createProgressDialog();
    /**
     * Static because the anonymous worker reads it; null selects
     * DatabaseConnections.oldDatabaseUrl.
     */
    private static String connectionUrl = null; // Optional custom connection URL
    /**
     * Static for the same reason; null selects the default DatabaseConnections.dataSource().
     */
    private static String databaseUri = null; // Optional custom database URI

    /**
     * Queued on the event thread; resets the message and sets the bar back to 0.
     */
    public static void showProgressDialog() {
        SwingUtilities.invokeLater(() -> {
            progressDialog.setVisible(true);
            progressDialog.setMessage(Translations.get("databasemigration.process.init"));
            progressDialog.setValue(0); // reset the progress
        });
    }

    /**
     * Lets checked exceptions from the URI parsing, invokeAndWait and runMigration escape without
     * being declared.
     */
    @SneakyThrows
    public static void migrate(JFrame mainWindow, String connectionUrl, String databaseUri) {
        // Must be set before runMigration, because the worker reads these fields rather than
        // parameters.
        DatabaseMigration.connectionUrl = connectionUrl;
        DatabaseMigration.databaseUri = databaseUri;

        // check if there is enough space on the disk
        final File derbyFolder = new File(new URI(databaseUri));
        // Checks the parent of the database folder, or the folder itself when it has no parent.
        final File folder = derbyFolder.getParentFile() != null ? derbyFolder.getParentFile() : derbyFolder;
        // When the folder does not exist, the space check is skipped and migration proceeds.
        if (folder.exists()) {
            final long freeSpace = StreamUtils.getFreeDiskSpaceMb(folder);
            final String absolutePath = folder.getAbsolutePath();
            Log.info("Free disk space in '" + absolutePath + "': " + freeSpace + " MB");
            // Only a reading from 1 to 1999 MB stops the migration. For example, 1500 MB shows the
            // quit dialog, while 0 or below skips the warning.
            if ((freeSpace > 0) && (freeSpace < 2000)) {
                final String message = Translations.get("diagnostics.diskspacecheck.incorrect", absolutePath);
                final String submessage = Translations.get("diagnostics.diskspacecheck.submessage", freeSpace + " MB ");
                Log.warning(message + " " + submessage);
                // invokeAndWait holds this thread until the user closes the dialog, and
                // System.exit(0) then ends the program, so runMigration is never reached.
                SwingUtilities.invokeAndWait(() -> {
                    MessageDialogs.showMessage(mainWindow, message, submessage, Translations.get("button.quit"));
                    System.exit(0);
                });
            }
        }
        // Returns only once the worker is done, because runMigration waits on get().
        runMigration();

        // clean up static variables
        DatabaseMigration.connectionUrl = null;
        DatabaseMigration.databaseUri = null;
    }

    /**
     * One-element arrays let the anonymous worker assign these locals, which must be effectively
     * final. The catch block reads them to release whatever was opened before the failure.
     */
    public static void runMigration() throws InterruptedException, ExecutionException {
        final Connection[] oldConnection = new Connection[1];
        final Connection[] newConnection = new Connection[1];
        final File[] oldDb = new File[1];

        // The String chunks are status messages that process turns into dialog text.
        final SwingWorker<Void,String> swingWorker = new SwingWorker<>() {
            @Override
            protected Void doInBackground() throws Exception {
                try {
                    EventDispatcher.getInstance().dispatch(new MigrationStartedEvent());

                    System.getProperty("user.dir");

                    publish(Translations.get("databasemigration.process.step.one"));
                    Thread.sleep(200);
                    updateProgress(5);


                    // open the old database
                    oldDb[0] = DatabaseFiles.findOldDatabase();
                    publish(Translations.get("databasemigration.process.step.two"));
                    updateProgress(10);
                    // The driver loaded for the old database is used directly. It is unloaded only
                    // after the old connection is closed.
                    Driver derbyDriver = DerbyDriverLoader.load(oldDb[0].getPath());
                    Properties properties = new Properties();
                    // The old database is opened as user sa with an empty password.
                    properties.setProperty("user", "sa");
                    properties.setProperty("password", "");

                    // Use custom connection URL if provided, otherwise use default
                    String url = (connectionUrl != null) ? connectionUrl
                            : DatabaseConnections.oldDatabaseUrl(AppConstants.DATABASE_PATH);
                    // Connecting through the loaded Driver instance makes this connection come
                    // from that specific driver.
                    oldConnection[0] = derbyDriver.connect(url, properties);
                    updateProgress(40);
                    publish(Translations.get("databasemigration.process.step.six"));
                    // Use custom database URI if provided, otherwise use default
                    if (databaseUri != null) {
                        newConnection[0] = DatabaseConnections.dataSource(databaseUri).getConnection();
                    } else {
                        newConnection[0] = DatabaseConnections.dataSource().getConnection();
                    }

                    updateProgress(50);

                    // TableCopier throws RowsNotCopiedException when any table loses rows, and
                    // that sends control to the catch block below.
                    DatabaseTasks.run(() -> TableCopier.copy(oldConnection[0], newConnection[0],
                            (copiedRows, totalRows) -> {
                                publish(Translations.get(
                                        "databasemigration.process.step.seven", copiedRows, totalRows));
                                // Maps the row copy onto 50 to 95 percent with long integer
                                // division. For example, 500 of 1000 rows gives 50 + 22500 / 1000
                                // = 72. Math.max keeps a zero total from dividing by zero.
                                updateProgress(50 + (int) (45 * copiedRows / Math.max(1, totalRows)));
                            }));

                    // Closed before the driver is unloaded and the files are deleted.
                    oldConnection[0].close();
                    publish(Translations.get("databasemigration.process.step.four"));
                    DerbyDriverLoader.unload(derbyDriver);

                    // delete old databases
                    DatabaseFiles.delete(oldDb[0]);
                    // Cleared so that a later failure does not hand the deleted file to the
                    // cleanup delete again.
                    oldDb[0] = null;

                    // update identity values
                    publish(Translations.get("databasemigration.process.step.eight"));
                    // Identity columns are reset only after the copy, because the copied rows keep
                    // their old ids.
                    resetIdentityValues(newConnection[0]);
                    updateProgress(98);
                    newConnection[0].close();
                    publish(Translations.get("databasemigration.process.step.nine"));
                    updateProgress(100);
                } catch (Exception e) {
                    // clean up on error
                    closeQuietly(oldConnection[0]);
                    closeQuietly(newConnection[0]);
                    // Whatever old database file was found is passed to delete, even when the
                    // failure came before or during the copy.
                    DatabaseFiles.delete(oldDb[0]);

                    // show error message
                    String errorMsg = e.getMessage();
                    // Goes to process like any other status, so the error text replaces the last
                    // step message.
                    publish(Translations.get("databasemigration.process.error", errorMsg));

                    // log the error for debugging
                    Log.error("Derby migration failed: " + errorMsg);

                    // The rethrow makes swingWorker.get() in runMigration throw an
                    // ExecutionException.
                    throw e;
                }
                return null;
            }

            // show the latest status message
            protected void process(List<String> chunks) {
                // Publishes can arrive batched, so only the newest message of a batch is shown.
                if (!chunks.isEmpty()) {
                    progressDialog.setMessage(chunks.get(chunks.size() - 1));
                }
            }

            @Override
            protected void done() {
                // done runs on the event thread after success and after failure alike, so the
                // dialog is disposed either way.
                progressDialog.dispose();
            }
        };
        swingWorker.execute();
        // Blocks the caller until doInBackground ends and rethrows its exception wrapped in
        // ExecutionException.
        swingWorker.get();
    }

    /**
     * Called from the worker thread, so the update is queued onto the event thread. Each value is
     * also logged.
     */
    private static void updateProgress(final int progress) {
        SwingUtilities.invokeLater(() -> {
            progressDialog.setValue(progress);
            Log.info("Database migration processed: " + progress + " %");
        });
    }

    private static ProgressDialog createProgressDialog() {
        final ProgressDialog progressDialog = new ProgressDialog(null, false, AppConstants.APPLICATION_NAME);
        ComponentFactory.decorate(progressDialog);
        progressDialog.setAlwaysOnTop(true);
        // Bar range 0 to 100 matches the percentages that updateProgress passes.
        progressDialog.setMinimum(0);
        progressDialog.setValue(0);
        progressDialog.setMaximum(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(Translations.get("databasechecker.update.progressmessage", 1, 5));
        progressDialog.pack();
        progressDialog.setLocationRelativeTo(null);
        // Shown right away, at class initialization.
        progressDialog.setVisible(true);
        return progressDialog;
    }

    /**
     * Safely close a database connection
     */
    private static void closeQuietly(Connection connection) {
        try {
            // Skips null and already closed connections. A close failure is only logged, so the
            // rest of the error cleanup still runs.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            Log.warning("Could not close a migration connection: " + e.getMessage());
        }
    }

    /**
     * Reset all identity columns to continue from the maximum existing value.
     * This ensures that new inserts after migration don't conflict with existing IDs.
     */
    private static void resetIdentityValues(Connection connection) {
        // Each query yields the next id, which is MAX plus 1; for example, MAX(PLAYERID) = 41
        // restarts PLAYERID at 42. The last four queries wrap MAX in COALESCE, so an empty table
        // there restarts at 1.
        Log.info("Updating table identity values");

        resetIdentity(connection,
                "SELECT MAX(HANDHISTORYFILEID) + 1 AS new_start FROM HANDHISTORYFILE",
                "ALTER TABLE HANDHISTORYFILE ALTER COLUMN HANDHISTORYFILEID RESTART WITH ");

        resetIdentity(connection,
                "SELECT MAX(PLAYERID) + 1 AS new_start FROM PLAYER",
                "ALTER TABLE PLAYER ALTER COLUMN PLAYERID RESTART WITH ");

        resetIdentity(connection,
                "SELECT MAX(TABLEID) + 1 AS new_start FROM POKERTABLE",
                "ALTER TABLE POKERTABLE ALTER COLUMN TABLEID RESTART WITH ");

        resetIdentity(connection,
                "SELECT COALESCE(MAX(SESSIONID), 0) + 1 AS new_start FROM SESSION",
                "ALTER TABLE SESSION ALTER COLUMN SESSIONID RESTART WITH ");

        resetIdentity(connection,
                "SELECT COALESCE(MAX(STAKELEVELID), 0) + 1 AS new_start FROM STAKELEVEL",
                "ALTER TABLE STAKELEVEL ALTER COLUMN STAKELEVELID RESTART WITH ");

        resetIdentity(connection,
                "SELECT COALESCE(MAX(TOURNAMENTID), 0) + 1 AS new_start FROM TOURNAMENT",
                "ALTER TABLE TOURNAMENT ALTER COLUMN TOURNAMENTID RESTART WITH ");

        resetIdentity(connection,
                "SELECT COALESCE(MAX(TOURNAMENTBOUNTYWONID), 0) + 1 AS new_start FROM TOURNAMENTBOUNTYWON",
                "ALTER TABLE TOURNAMENTBOUNTYWON ALTER COLUMN TOURNAMENTBOUNTYWONID RESTART WITH ");
    }

    /**
     * Helper method to reset a single identity column
     */
    @SneakyThrows
    private static void resetIdentity(Connection connection, String selectSql, String alterSql) {
        // Reads the first column of the first row.
        final ResultSet resultSet = connection.createStatement().executeQuery(selectSql);
        resultSet.next();
        // getInt returns 0 when the value is SQL NULL.
        final int newIdentityValue = resultSet.getInt(1);
        resultSet.close();

        Log.info("New identity value is: " + newIdentityValue + " for table " +
                StringUtils.substringAfterLast(selectSql, "FROM "));

        // The number is appended straight onto the ALTER statement, which ends with "RESTART WITH
        // ".
        connection.createStatement().executeUpdate(alterSql + newIdentityValue);
    }
}
