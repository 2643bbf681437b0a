/*
 * Moves the data of a database reached through an H2 driver loaded at runtime into the database
 * that DataSourceFactory opens, and shows progress in one shared dialog. checkDiskSpaceAndMigrate
 * stores the target locations in static fields and may quit the application when free space is
 * low. It then calls runMigration, whose SwingWorker downloads the driver jar, dumps the old
 * database to a temporary SQL script, unloads the driver and rewrites the dump into a second
 * script that keeps only sequence and INSERT statements for a fixed list of tables. The rewrite
 * rebuilds large text values from LOB stream rows held in a static map. The second script is then
 * executed statement by statement, with failures counted rather than stopping the run, and
 * identity columns are restarted past the highest migrated keys.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DataSourceFactory;
import com.ixmemex.evlador.database.H2ConverterFetcher;
import com.ixmemex.evlador.database.H2DriverLoader;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.RefreshEvent;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import static com.ixmemex.evlador.translations.Translations.translate;
import static com.ixmemex.evlador.util.StreamUtils.getFreeDiskSpaceMb;

public class DerbyMigrator {

    /**
     * Built by the static initializer, so the dialog appears on first use of the class; every run
     * shares this one instance and done() disposes it.
     */
    private static final ProgressDialog progressDialog = createProgressDialog();
    /**
     * Maps a LOB id to its decoded text so far; collectClobChunk appends to it and combineClobs
     * removes it. Being static, it keeps chunks from an earlier batch of 500 for an INSERT in a
     * later batch.
     */
    private static final Map<Integer, String> clobChunks = new java.util.HashMap<Integer, String>();

    /**
     * processedCount counts only successful statements and failedCount only SQLExceptions; both
     * are zeroed before runScript and read for the summary log.
     */
    private static int processedCount = 0;
    private static int failedCount = 0;
    /**
     * The number of complete statements grouped before a conversion or execution pass; it is
     * shared by writeMigrationScript and runScript.
     */
    private static final int BATCH_SIZE = 500;

    /**
     * Set by checkDiskSpaceAndMigrate and read by the worker; null selects the default URL or data
     * source.
     */
    private static String connectionUrl = null;
    private static String databaseUri = null;

    /**
     * Queues on the event dispatch thread a reset of the shared dialog to the first message and 0
     * %, and makes the dialog visible again.
     */
    public static void showProgressDialog() {
        SwingUtilities.invokeLater(() -> {
            progressDialog.setVisible(true);
            progressDialog.setMessage(translate("databasemigration.process.init"));
            progressDialog.setProgress(0);
        });
    }

    /**
     * Checks the free disk space, then runs the migration. Quits the application when space is low.
     */
    @SneakyThrows
    public static void checkDiskSpaceAndMigrate(final JFrame mainWindow,
                                                final String newConnectionUrl,
                                                final String newDatabaseUri) {
        // Stored in fields because the worker in runMigration reads these fields, not the
        // parameters.
        connectionUrl = newConnectionUrl;
        databaseUri = newDatabaseUri;

        // The argument must be an absolute, hierarchical file: URI, since File(URI) rejects other
        // forms with IllegalArgumentException; a malformed string raises URISyntaxException, which
        // @SneakyThrows passes on undeclared.
        final File dbFile = new File(new java.net.URI(newDatabaseUri));
        // Free space is measured on the directory that holds the database file, or on the path
        // itself when it has no parent.
        final File checkDir = dbFile.getParentFile() != null ? dbFile.getParentFile() : dbFile;

        // When the directory does not exist yet, the space test is skipped and the migration
        // starts directly.
        if (checkDir.exists()) {
            final long freeSpaceMb = getFreeDiskSpaceMb(checkDir);
            final String dirPath = checkDir.getAbsolutePath();

            Log.info("Free disk space in '" + dirPath + "': " + freeSpaceMb + " MB");

            // Only a positive figure below 2000 MB stops the run: 1500 MB shows the dialog and
            // exits, while 0 or less, like 2000 or more, falls through to the migration.
            if (freeSpaceMb > 0 && freeSpaceMb < 2000) {
                final String title = Translations.translate("diagnostics.diskspacecheck.incorrect", dirPath);
                final String message = Translations.translate("diagnostics.diskspacecheck.submessage", freeSpaceMb + " MB ");
                Log.warning(title + " " + message);
                // invokeAndWait holds this thread until the dialog is closed, and System.exit runs
                // inside the same task, so runMigration is never reached. invokeAndWait throws an
                // Error on the event dispatch thread, so this method must be called off it.
                SwingUtilities.invokeAndWait(() -> {
                    MessageDialogs.showInformation(mainWindow, title, message, translate("button.quit"));
                    System.exit(0);
                });
            }
        }
        // runMigration blocks until the worker ends, so the fields are cleared only afterwards; if
        // it throws, they keep their values.
        runMigration();
        connectionUrl = null;
        databaseUri = null;
    }

    /**
     * Runs every step on a SwingWorker and waits for it in get(); an exception from doInBackground
     * comes back here wrapped in ExecutionException.
     */
    public static void runMigration() throws InterruptedException, ExecutionException {

        // One-element arrays serve as mutable holders that the anonymous worker can assign, so the
        // catch block can close or delete whatever existed before a failure.
        final File[] h2ScriptFile = new File[1];
        final File[] fullFile = new File[1];
        final Connection[] dbConnection = new Connection[1];
        final File[] derbyJar = new File[1];

        // Intermediate values are translated status texts: publish queues them and process shows
        // them.
        SwingWorker<Void, String> swingWorker = new SwingWorker<>() {

            @Override
            @SneakyThrows
            protected Void doInBackground() {
                try {
                    // Send event
                    AppEventBus.getInstance().post(new RefreshEvent());
                    System.getProperty("user.dir");
                    // Step 1
                    publish(translate("databasemigration.process.step.one"));
                    Thread.sleep(200);
                    // Progress follows fixed marks per step: 5, 10, 40, 41, 49 and 50, then 50 to
                    // 95 while the script runs, 98 after the identity reset and 100 at the end.
                    updateProgress(5);

                    // Step 2: Obtain the H2 driver jar and connect to the old database
                    derbyJar[0] = H2ConverterFetcher.download();
                    publish(translate("databasemigration.process.step.two"));
                    updateProgress(10);

                    // Load the H2 driver from the jar and connect
                    Driver h2Driver = H2DriverLoader.loadH2Driver(derbyJar[0].getPath());
                    // Driver.connect takes the credentials only as Properties; the old database is
                    // opened as user sa with an empty password.
                    Properties props = new Properties();
                    props.setProperty("user", "sa");
                    props.setProperty("password", "");
                    // connectionUrl is null when runMigration is called without
                    // checkDiskSpaceAndMigrate, and then the default URL built from
                    // H2_DATABASE_NAME is used.
                    String targetUrl = connectionUrl != null
                            ? connectionUrl
                            : DataSourceFactory.buildH2Url(AppConstants.H2_DATABASE_NAME);
                    // The driver comes from a jar loaded at runtime, so it is called directly.
                    // Under the JDBC contract connect returns null for a URL it does not accept,
                    // and the next createStatement call then fails into the catch block.
                    dbConnection[0] = h2Driver.connect(targetUrl, props);

                    // Step 3: Dump the old database to a script file (create old and new file for migration)
                    publish(translate("databasemigration.process.step.three"));
                    // The first file receives the raw dump and the second the converted script;
                    // both exist before any dumping, so the cleanup has both paths.
                    h2ScriptFile[0] = File.createTempFile("old_database", ".sql.tmp");
                    fullFile[0] = File.createTempFile("new_database", ".sql.tmp");

                    Log.info("H2 MIGRATION SCRIPT FILE: " + h2ScriptFile[0].getAbsolutePath());
                    Log.info("DERBY NEW SCRIPT FILE: " + fullFile[0].getAbsolutePath());

                    // Single quotes in the path are doubled so it stays a valid SQL string
                    // literal, for example a folder named it's is written as it''s.
                    dbConnection[0].createStatement().execute("SCRIPT TO '"
                            + h2ScriptFile[0].getAbsolutePath().replace("'", "''") + "'");
                    // Closed before the driver that created it is unloaded.
                    dbConnection[0].close();
                    updateProgress(40);

                    // Step 4: Unload the H2 driver and delete its jar
                    publish(translate("databasemigration.process.step.four"));
                    H2DriverLoader.unloadDriver(h2Driver);
                    H2ConverterFetcher.deleteQuietly(derbyJar[0]);
                    // Cleared so the catch block does not delete the jar a second time.
                    derbyJar[0] = null;
                    updateProgress(41);

                    // Step 5: Process H2 script and convert it to DERBY script.
                    publish(translate("databasemigration.process.step.five"));
                    writeMigrationScript(h2ScriptFile[0], fullFile[0]);
                    updateProgress(49);

                    // Step 6: Create new connection to DERBY database
                    publish(translate("databasemigration.process.step.six"));
                    // A null databaseUri selects the default data source; otherwise a pooled
                    // source for that URI is used. The whole converted script runs on this one
                    // connection.
                    dbConnection[0] = databaseUri != null
                            ? DataSourceFactory.createPooledDataSource(databaseUri).getConnection()
                            : DataSourceFactory.createDataSource().getConnection();
                    updateProgress(50);

                    // Step 7: Execute converted script
                    int statementCount = countStatements(fullFile[0]);
                    Log.info("Total statements to be run: " + statementCount);
                    // Zeroed here because the static counters would still hold totals from an
                    // earlier run.
                    processedCount = 0;
                    failedCount = 0;
                    runScript(dbConnection[0], fullFile[0], statementCount);

                    // Failed statements do not fail the migration; they are only counted and
                    // logged, and the identity reset still runs.
                    if (failedCount > 0) {
                        Log.warning("Total of " + processedCount + " SQL statements processed OK, "
                                + failedCount + " failed out of " + statementCount);
                    } else {
                        Log.info("All SQL statements processed successfully.");
                    }

                    //Update identity values
                    publish(translate("databasemigration.process.step.eight"));
                    // Runs after all inserts, so each restart value is derived from the migrated
                    // keys.
                    resetIdentityValues(dbConnection[0]);
                    updateProgress(98);

                    dbConnection[0].close();

                    // Delete temporary files
                    h2ScriptFile[0].delete();
                    fullFile[0].delete();

                    publish(translate("databasemigration.process.step.nine"));
                    updateProgress(100);

                    return null;
                } catch (Exception e) {
                    // make sure that connection is closed
                    if (dbConnection[0] != null && !dbConnection[0].isClosed()) {
                        dbConnection[0].close();
                    }
                    // make sure that temp file is deleted
                    H2ConverterFetcher.deleteQuietly(derbyJar[0]);
                    // A holder that is still null throws NullPointerException here, which the
                    // inner catch logs, so the original exception is still rethrown.
                    try {
                        h2ScriptFile[0].delete();
                        fullFile[0].delete();
                    } catch (Exception e3) {
                        Log.error("Cannot delete migration files: " + e3.getMessage());
                    }
                    publish(translate("databasemigration.process.error", e.getMessage()));
                    Log.error("Derby migration failed: " + e.getMessage());

                    // Ends the worker exceptionally, so get() in runMigration raises
                    // ExecutionException; done() still disposes the dialog.
                    throw e;
                }
            }

            @Override
            protected void process(List<String> messageList) {
                // One call can carry several published messages, and only the newest is shown.
                if (!messageList.isEmpty()) {
                    progressDialog.setMessage(messageList.get(messageList.size() - 1));
                }
            }

            @Override
            protected void done() {
                // Runs on the event dispatch thread once doInBackground has returned or thrown.
                progressDialog.dispose();
            }

            // Uses the same splitting rule as writeMigrationScript: trimmed lines are joined with
            // no separator until one ends with a semicolon, so the lines VALUES(1, and 2); become
            // VALUES(1,2);. Text after the last line ending in a semicolon is not executed.
            private void runScript(Connection dbConnection, File fullFile, int statementCount) throws IOException {
                try (BufferedReader br = new BufferedReader(new FileReader(fullFile, Charset.defaultCharset()))) {
                    String line;
                    List<String> commands = new ArrayList<>();
                    StringBuilder commandLine = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        commandLine.append(line.trim());
                        if (line.trim().endsWith(";")) {
                            commands.add(commandLine.toString());
                            commandLine.setLength(0);
                        }
                        // A batch runs as soon as it fills, which keeps at most BATCH_SIZE
                        // statements in memory; the remainder runs after the loop.
                        if (commands.size() == BATCH_SIZE) {
                            executeBatch(dbConnection, commands, statementCount);
                            commands.clear();
                        }
                    }
                    if (!commands.isEmpty()) {
                        executeBatch(dbConnection, commands, statementCount);
                    }
                }
            }

            // Each statement gets its own Statement. An SQLException is logged together with the
            // statement and counted in failedCount, and the loop goes on.
            private void executeBatch(Connection dbConnection, List<String> commands, int statementCount) {
                for (String statement : commands) {
                    if (StringUtils.isEmpty(statement)) {
                        continue;
                    }
                    statement = statement.trim();
                    // Every trailing semicolon is removed, so X;; becomes X; the script keeps the
                    // terminators, but statements are executed without them.
                    while (statement.endsWith(";")) {
                        statement = statement.substring(0, statement.length() - 1);
                    }
                    // decodeStrings and collectClobChunk wrote line breaks as backslash-r and
                    // backslash-n so that each statement fits on one script line; here they become
                    // real CR and LF again, so a\nb in the script is stored with a newline.
                    if (statement.contains("INSERT ")) {
                        // unescape some characters
                        statement = statement.replaceAll("\\\\r", "\r").replaceAll("\\\\n", "\n");
                    }
                    try {
                        dbConnection.createStatement().execute(statement);
                        processedCount++;
                    } catch (SQLException e) {
                        Log.error("-------------------------------");
                        Log.error("SQL: " + statement);
                        Log.error(e.getMessage());
                        Log.error("-------------------------------");
                        failedCount++;
                    }

                    // processedCount counts only successes, so a report is made at every 100th
                    // success, and again for each failure that follows it, including while the
                    // count is still 0. Example: 1000 of 2000 gives progressPart 50 and a total of
                    // 50 + 45 × 0.5 = 72.5, truncated to 72.
                    if (processedCount % 100 == 0) {
                        int progressPart = (int) (processedCount / (double) statementCount * 100);
                        publish(translate("databasemigration.process.step.seven", processedCount, statementCount));
                        // Maps the script's share onto the 50 to 95 span of the bar; intValue
                        // truncates rather than rounds.
                        int totalProgress = BigDecimal.valueOf(50.0 + 45.0 * (progressPart / 100.0)).intValue();
                        Log.info("Total progress: " + totalProgress);
                        updateProgress(totalProgress);
                    }
                }
            }
        };

        // get() blocks the calling thread until doInBackground ends and rethrows its failure.
        swingWorker.execute();
        //waits for background task to complete
        // TO SEE IF ANY EXCEPTIONS WERE THROWN
        swingWorker.get();
    }

    /**
     * Safe to call from the worker thread: both the dialog update and the log line are posted to
     * the event dispatch thread.
     */
    private static void updateProgress(final int progress) {
        SwingUtilities.invokeLater(() -> {
            progressDialog.setProgress(progress);
            Log.info("Database migration processed: " + progress + " %");
        });
    }

    /**
     * Called once, from the static field, so the dialog is ownerless, non-modal, always on top,
     * spans 0 to 100 and is already visible when returned.
     */
    private static ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(null, false, AppConstants.APP_TITLE);
        WindowHelper.setWindowIcons(progressDialog);
        progressDialog.setAlwaysOnTop(true);
        progressDialog.setMinimum(0);
        progressDialog.setProgress(0);
        progressDialog.setMaximum(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(translate("databasechecker.update.progressmessage", 1, 5));
        progressDialog.pack();
        progressDialog.setLocationRelativeTo(null);
        progressDialog.setVisible(true);
        return progressDialog;
    }

    @SneakyThrows
    private static int countStatements(File fullfile) {
        try (final BufferedReader br = new BufferedReader(new FileReader(fullfile, Charset.defaultCharset()))) {
            String sCurrentLine;
            int statementCount = 0;
            StringBuilder commandLine = new StringBuilder();
            while ((sCurrentLine = br.readLine()) != null) {

                commandLine.append(sCurrentLine.trim());
                if (sCurrentLine.trim().endsWith(";")) {
                    statementCount++;
                    commandLine.setLength(0);
                }
            }
            if (commandLine.length() > 0) {
                statementCount++;
            }
            Log.info("Total number of statements: " + statementCount);
            return statementCount;
        }
    }

    /**
     * Reads the dump in groups of BATCH_SIZE complete statements and appends each converted group
     * to fullFile; an empty dump gives an empty file with no DROP SEQUENCE line.
     */
    private static void writeMigrationScript(File hsFile, File fullFile) throws IOException {

        // Stays true until the first group is written, so DROP SEQUENCE is emitted only once, in
        // front of that group.
        boolean justOpenedFile = true;
        final BufferedWriter bw = new BufferedWriter(new FileWriter(fullFile, Charset.defaultCharset()));

        try (BufferedReader br = new BufferedReader(new FileReader(hsFile, Charset.defaultCharset()))) {
            String line;
            List<String> commands = new ArrayList<>();
            StringBuilder commandLine = new StringBuilder();

            while ((line = br.readLine()) != null) {
                commandLine.append(line.trim());
                if (line.trim().endsWith(";")) {
                    commands.add(commandLine.toString());
                    commandLine.setLength(0);
                }
                if (commands.size() == BATCH_SIZE) {
                    writeStatements(commands, bw, justOpenedFile);
                    justOpenedFile = false;
                    commands.clear();
                }
            }
            if (!commands.isEmpty()) {
                writeStatements(commands, bw, justOpenedFile);
                justOpenedFile = false;
            }

        }

        bw.flush();
        bw.close();
    }

    /**
     * Every kept dump statement still ends with its own semicolon and is written on a single line,
     * as is the DROP line, so each line of the new script ends with a semicolon.
     */
    private static void writeStatements(List<String> sqls, BufferedWriter bw,
                                        boolean justOpenedFile) throws IOException {

        String[] convertedStatements = convertStatements(sqls);
        if (justOpenedFile) {
            List<String> statementList = new ArrayList<>();
            // drop the existing sequence so that the script can create it again
            statementList.add("DROP SEQUENCE HAND_SEQUENCE RESTRICT;");
            statementList.addAll(List.of(convertedStatements));
            convertedStatements = statementList.toArray(new String[0]);
        }

        for (String convertedStatement : convertedStatements) {
            bw.write(convertedStatement + "\n");
        }
    }

    /**
     * Keeps a statement only when its text before " VALUES", or before " START WITH" when VALUES
     * is absent, exactly equals a key below; other tables, INSERTs that name a column list and all
     * other statement kinds are dropped. LOB stream rows are not output but stored for
     * combineClobs.
     */
    private static String[] convertStatements(List<String> sqls) {
        List<String> result = new ArrayList<>();

        // The Boolean values are never read; only key membership matters.
        Map<String, Boolean> allowedPrefixesForConversion = new java.util.HashMap<>();
        allowedPrefixesForConversion.put("CREATE SEQUENCE \"PUBLIC\".\"HAND_SEQUENCE\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"STAKELEVEL\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"HAND\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"HANDHISTORYFILE\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"SESSION\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"TOURNAMENT\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"HANDHISTORYTEXT\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"POKERTABLE\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"PLAYER\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"PLAYERLINK\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"TOURNAMENTSUMMARYTEXT\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"RINGGAMEPLAYERHAND\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"RINGGAMEHEROHAND\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"RINGGAMEPLAYERHUDSUMMARY\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"RINGGAMEHEROSUMMARY\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"TOURNAMENTPLAYERHAND\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"TOURNAMENTHEROHAND\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"TOURNAMENTPLAYERHUDSUMMARY\"", true);
        allowedPrefixesForConversion.put("INSERT INTO \"PUBLIC\".\"TOURNAMENTHEROSUMMARY\"", true);

        for (String statement : sqls) {

            statement = statement.trim();
            // This test comes first, so LOB rows never reach the prefix test; their chunks must
            // appear in the dump before the INSERT that refers to them.
            if (statement.contains("SYSTEM_LOB_STREAM VALUES")) {
                collectClobChunk(statement);
                continue;
            } else if (statement.contains("CREATE SEQUENCE")
                    || (statement.startsWith("INSERT") && statement.contains(" VALUES"))) {
                String suffixToLookFor = " VALUES";
                if (!statement.contains(suffixToLookFor)) {
                    suffixToLookFor = " START WITH";
                }
                // Example: INSERT INTO "PUBLIC"."PLAYER" VALUES(...) matches and becomes INSERT
                // INTO "PLAYER" VALUES(...), and CREATE SEQUENCE "PUBLIC"."HAND_SEQUENCE" START
                // WITH 5 matches through its START WITH suffix.
                if (allowedPrefixesForConversion.containsKey(StringUtils.substringBefore(statement, suffixToLookFor))) {
                    // The qualifier is removed everywhere in the statement, including inside
                    // string values.
                    statement = statement.replaceAll("\"PUBLIC\"\\.", "");
                    if (statement.contains("TIMESTAMP")) {
                        // The lazy group stops at the first closing quote, so each TIMESTAMP 'v'
                        // becomes timestamp( 'v') on its own.
                        statement = statement.replaceAll("TIMESTAMP '(.*?)'", "timestamp( '$1')");
                    }
                    if (statement.contains("STRINGDECODE('")) {
                        // Replaces each STRINGDECODE('x') with the plain literal 'x'; escapes
                        // inside x are decoded, except line breaks, which executeBatch restores.
                        statement = decodeStrings(statement);
                    }
                    if (statement.contains("CREATE SEQ")) {
                        Log.info("Sequence creation found: " + statement);
                    }
                    // Chunk text was already decoded when it was collected, so only the text
                    // written directly in this statement went through decodeStrings.
                    if (statement.contains("SYSTEM_COMBINE_CLOB(")) {
                        statement = combineClobs(statement);
                    }
                    result.add(statement);
                }
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Restarts each listed identity column one past its highest migrated key, so a highest
     * PLAYERID of 41 gives 42. The first three queries lack COALESCE, so an empty table yields SQL
     * NULL, which getInt reads as 0; the last four give 1. Any failure propagates and fails the
     * migration.
     */
    private static void resetIdentityValues(final Connection dbConnection) {
        Log.info("Updating table identity values");
        // Determine and update new identity values
        resetIdentity(dbConnection, "SELECT MAX(HANDHISTORYFILEID) + 1 AS new_start FROM HANDHISTORYFILE", "ALTER TABLE HANDHISTORYFILE ALTER COLUMN HANDHISTORYFILEID RESTART WITH ");
        resetIdentity(dbConnection, "SELECT MAX(PLAYERID) + 1 AS new_start FROM PLAYER", "ALTER TABLE PLAYER ALTER COLUMN PLAYERID RESTART WITH ");
        resetIdentity(dbConnection, "SELECT MAX(TABLEID) + 1 AS new_start FROM POKERTABLE", "ALTER TABLE POKERTABLE ALTER COLUMN TABLEID RESTART WITH ");
        resetIdentity(dbConnection, "SELECT COALESCE(MAX(SESSIONID), 0) + 1 AS new_start FROM SESSION", "ALTER TABLE SESSION ALTER COLUMN SESSIONID RESTART WITH ");
        resetIdentity(dbConnection, "SELECT COALESCE(MAX(STAKELEVELID), 0) + 1 AS new_start FROM STAKELEVEL", "ALTER TABLE STAKELEVEL ALTER COLUMN STAKELEVELID RESTART WITH ");
        resetIdentity(dbConnection, "SELECT COALESCE(MAX(TOURNAMENTID), 0) + 1 AS new_start FROM TOURNAMENT", "ALTER TABLE TOURNAMENT ALTER COLUMN TOURNAMENTID RESTART WITH ");
        resetIdentity(dbConnection, "SELECT COALESCE(MAX(TOURNAMENTBOUNTYWONID), 0) + 1 AS new_start FROM TOURNAMENTBOUNTYWON", "ALTER TABLE TOURNAMENTBOUNTYWON ALTER COLUMN TOURNAMENTBOUNTYWONID RESTART WITH ");
    }

    /**
     * The LOB id is the text between "SYSTEM_LOB_STREAM VALUES(" and the next comma and must parse
     * as an int, or NumberFormatException fails the migration; the chunk is the body of the first
     * STRINGDECODE('...') call.
     */
    private static void collectClobChunk(String statement) {
        // A statement that has the marker without a parenthesis directly after VALUES is neither
        // stored nor written.
        if (statement.contains("SYSTEM_LOB_STREAM VALUES(")) {
            int key = Integer.parseInt(StringUtils.substringBetween(statement, "SYSTEM_LOB_STREAM VALUES(", ",").trim());
            String addition = StringUtils.substringBetween(statement, "STRINGDECODE('", "')");
            // Escapes are decoded as in decodeStrings, except line breaks, which executeBatch
            // restores.
            addition = StringUtils.replaceEach(StringEscapeUtils.unescapeJava(addition), new String[] {"\r", "\n"}, new String[] {"\\r", "\\n"});
            // Chunks for one id are appended in the order they arrive, so two rows for id 7
            // holding ab and cd give abcd.
            if (clobChunks.containsKey(key)) {
                String was = clobChunks.get(key);
                String newValue = was + addition;
                clobChunks.put(key, newValue);
            } else {
                clobChunks.put(key, addition);
            }
        }
    }

    /**
     * Replaces each SYSTEM_COMBINE_CLOB(n) call, from its name up to the first closing
     * parenthesis, with the stored text for n in quotes. For example, VALUES(1,
     * SYSTEM_COMBINE_CLOB(7), 2) with abcd stored becomes VALUES(1, 'abcd', 2).
     */
    private static String combineClobs(String sql) {
        String newSql = sql;
        while (newSql.contains("SYSTEM_COMBINE_CLOB(")) {
            int key = Integer.parseInt(StringUtils.substringBetween(newSql, "SYSTEM_COMBINE_CLOB(", ")").trim());
            // Removing the entry makes each id usable once; an id with no stored text is written
            // as the word null between the quotes.
            String wholeNumber = keepNonNull(clobChunks.remove(key));
            if (newSql != null) {
                int start = newSql.indexOf("SYSTEM_COMBINE_CLOB(");
                String endPrefix = ")";
                int end = newSql.indexOf(endPrefix, start);
                newSql = newSql.substring(0, start) + "'" + wholeNumber + "'" + newSql.substring(end + 1);
            } else {
                Log.error("Cannot find corresponding system clob statement for key number:" + key + ", sql: " + newSql);
            }
        }
        return newSql;
    }

    @SneakyThrows
    private static void resetIdentity(final Connection dbConnection, String selectQuery, String alterPrefix) {
        ResultSet rs = dbConnection.createStatement().executeQuery(selectQuery);
        rs.next();
        int newIdentityValue = rs.getInt(1);
        rs.close();
        // The table name logged is the text after the last "FROM " of the query.
        Log.info("New identity value is: " + newIdentityValue + " for table " + StringUtils.substringAfterLast(selectQuery, "FROM "));
        dbConnection.createStatement().executeUpdate(alterPrefix + newIdentityValue);
    }

    /**
     * Works left to right, with each pass rewriting the first remaining call. A value ends at the
     * first "')" after the call starts, and the decoded text goes between new quotes without
     * further escaping.
     */
    private static String decodeStrings(String sql) {
        String prefix = "STRINGDECODE('";
        String suffix = "')";
        String decoded;
        while (sql.contains(prefix)) {
            final int start = sql.indexOf(prefix);
            final int end = sql.indexOf(suffix, start + 10);
            decoded = sql.substring(start + prefix.length(), end);
            decoded = keepNonNull(decoded);
            decoded = StringEscapeUtils.unescapeJava(decoded).replace("\r", "\\r").replace("\n", "\\n");
            sql = sql.substring(0, start) + "'" + decoded + "'" + sql.substring(end + suffix.length());
        }
        return sql;
    }

    /**
     * Returns its argument unchanged, so null in gives null out.
     */
    private static String keepNonNull(String decoded) {
        if (decoded == null) {
            return null;
        }
        return decoded;
    }

}
