/*
 * Runs one database worker thread as a Guava execution service that owns the embedded database and
 * executes submitted work in priority order. On startup it opens the data source and creates and
 * populates the schema when the folder is unusable or has no user tables. It then builds the
 * session memory tables and logs statistics. Callers get templates through getters that check the
 * service is running and may wait for the memory tables. Work arrives as FutureTask entries in a
 * priority queue that the loop takes one at a time, flushing the hand import batch between
 * external tasks or after an idle spell. Shutdown drains queued work and enqueues a sentinel entry
 * that ends the loop.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.CrashReporter;
import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskQueueEntry;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.StreamUtils;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.google.common.util.concurrent.Service;
import com.evlador.database.DatabaseTemplate;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.ObjectRowMapper;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class DatabaseServer extends AbstractExecutionThreadService {

    /**
     * Written on the service thread by initMemoryTables and read by other threads in
     * waitForTemplate, hence volatile.
     */
    public volatile boolean ready = false;
    /**
     * Makes the first template request pay a one-time 1.5 second wait; only touched inside
     * synchronized waitForTemplate.
     */
    private boolean firstRun = true;

    /**
     * Created eagerly, so the constructor's directory resolution runs when the class is first
     * initialized.
     */
    private final static DatabaseServer INSTANCE = new DatabaseServer();
    /**
     * Sentinel entry compared by identity in run(); its callable does nothing, and HIGH priority
     * lets it come ahead of lower-priority entries.
     */
    private static final DatabaseTaskQueueEntry shutdownTask = new DatabaseTaskQueueEntry(DatabaseTaskPriority.HIGH, new FutureTask<Void>(new Callable<Void>() {
        public Void call() {
            return null;
        }
    }));
    private final PriorityBlockingQueue<DatabaseTaskQueueEntry> taskQueue = new PriorityBlockingQueue<DatabaseTaskQueueEntry>();
    /**
     * Static and created only when null in startUp, so a later startUp reuses the first template.
     */
    private static JdbcTemplate jdbcTemplate;
    private DatabaseTemplate queryRunner;
    /**
     * Used by the service thread for grouped imports; takeTask flushes it between tasks.
     */
    private HandImportBatch batchImporter;
    /**
     * Set at the start of run() so getBatchImporter can tell whether the caller is the worker
     * thread.
     */
    private volatile Thread serviceThread;

    private DataSource dataSource;
    private String databaseDir;

    private static final int MONTH_WINDOW = 60;

    /**
     * Uses the stored location when it is non-blank, else the default; a stored location that does
     * not exist falls back to the default too. The result is published to
     * AppConstants.databaseDir, which is the value the other methods read rather than this field.
     */
    private DatabaseServer() {
        String tempDatabaseDir;
        if (StringUtils.isNotBlank(Preferences.getInstance().getString(UserDefaults.DATABASE_LOCATION))) {
            tempDatabaseDir = Preferences.getInstance().getString(UserDefaults.DATABASE_LOCATION);
        } else {
            tempDatabaseDir = AppConstants.DEFAULT_DATABASE_DIR;
        }
        databaseDir = tempDatabaseDir;

        File file = new File(databaseDir);
        if (!file.exists()) {
            Log.warning("Database directory does not exist: " + file.getAbsolutePath() + ", changing to default: " + AppConstants.DEFAULT_DATABASE_DIR);
            databaseDir = AppConstants.DEFAULT_DATABASE_DIR;
        }
        AppConstants.databaseDir = databaseDir;
    }

    public static DatabaseServer getInstance() {
        return INSTANCE;
    }

    public String getDatabaseDir() {
        return databaseDir;
    }

    /**
     * True only when the Derby database subfolder inside the database directory passes
     * isDatabaseFolder.
     */
    public boolean hasDerbyFolder() {
        File dir = new File(AppConstants.databaseDir);
        return isDatabaseFolder(new File(dir, DataSourceFactory.derbyDatabaseName()));
    }

    /**
     * Requires all three: a seg0 folder with more than five entries, a service.properties file and
     * a log folder; a path that does not exist gives false.
     */
    public static boolean isDatabaseFolder(File file) {
        boolean hasSeg0Folder = false;
        boolean hasServiceProp = false;
        boolean hasLogFolder = false;

        if (file.exists()) {
            for (String child : file.list()) {
                switch (child) {
                    case "seg0":
                        String[] data = new File(file, child).list();
                        hasSeg0Folder = data != null && data.length > 5;
                        break;
                    case "service.properties":
                        hasServiceProp = true;
                        break;
                    case "log":
                        hasLogFolder = true;
                        break;
                }
            }
        }

        return hasSeg0Folder && hasServiceProp && hasLogFolder;
    }

    /**
     * Returns false whenever isDatabaseUsable is false, even if such files exist; otherwise any
     * entry whose name contains "h2.db" counts.
     */
    public boolean hasH2Database() {
        if (isDatabaseUsable()) {
            File dir = new File(AppConstants.databaseDir);
            String[] files = dir.list();
            if (files != null) {
                for (String file : files) {
                    if (file.contains("h2.db")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isDatabaseUsable() {
        File dir = new File(AppConstants.databaseDir);
        return dir.exists() && !AppConstants.forceNewDatabase;
    }

    @SneakyThrows
    public static void deleteDerbyFolder() {
        File file = new File(AppConstants.databaseDir);
        if (file.exists()) {
            DirectoryStream<Path> directoryStream = Files.newDirectoryStream(file.toPath());
            for (Path path : directoryStream) {
                File newFile = path.toFile();
                if (newFile.isDirectory() && newFile.getName().equals(DataSourceFactory.derbyDatabaseName())) {
                    Log.info("Deleting Derby database folder: " + newFile.getAbsolutePath());
                    FileUtils.deleteDirectory(newFile);
                    break;
                }
            }
        }
    }

    public void shutdownDerby() {
        // Clearing first drops and cancels pending work, so the shutdown entry cannot wait
        // behind lower-priority tasks and be starved.
        cancelQueuedTasks(); // remove all tasks before shutting down Derby
        taskQueue.put(shutdownTask);
        // With no data source the service never started, so the engine is stopped here directly
        // through the dialect's shutdown-all URL.
        if (dataSource != null) {
            return; // the service has started, so its shutDown() stops the engine once its loop ends
        }
        try {
            Log.info("Shutting down Derby database.");
            DriverManager.getConnection(DialectRegistry.getDefault().getShutdownAllUrl());
        } catch (SQLException e) {
            // a shutdown will throw an exception, due to protocol
            Log.error("Unable to shutdown Derby database: " + e.getMessage());
        }
    }

    @Override
    protected String serviceName() {
        return "Database Server";
    }

    @Override
    public void run() {
        // Recorded so getBatchImporter hands the shared batch importer only to this thread.
        serviceThread = Thread.currentThread();
        while (isRunning()) {
            try {
                final DatabaseTaskQueueEntry task = takeTask(taskQueue, batchImporter, HandImportBatch.IDLE_MILLIS);
                // Identity check: only the sentinel object itself ends the loop.
                if (task == shutdownTask) {
                    return;
                }
                task.runTask();
            } catch (InterruptedException ex) {
                continue;
            }
        }
    }

    /**
     * Picks the next entry in three steps: an immediate poll, then a timed wait of flushIdleMillis
     * if the queue is empty while the batch importer holds an open transaction, then a blocking
     * take. An empty timed wait flushes the idle batch. Each entry that is not internal causes a
     * flush before it is returned, so its work runs after pending batched rows are written.
     * Example: with an open batch and an empty queue, a task arriving within the idle time is
     * returned, flushing first if external; if none arrives, the batch is flushed at timeout and
     * the thread then waits indefinitely.
     */
    static DatabaseTaskQueueEntry takeTask(BlockingQueue<DatabaseTaskQueueEntry> taskQueue, HandImportBatch batchImporter,
                                                             long flushIdleMillis) throws InterruptedException {
        DatabaseTaskQueueEntry task = taskQueue.poll();
        if (task == null && batchImporter != null && batchImporter.isInTransaction()) {
            task = taskQueue.poll(flushIdleMillis, TimeUnit.MILLISECONDS);
            if (task == null) {
                batchImporter.flush();
            }
        }
        if (task == null) {
            task = taskQueue.take();
        }
        if (!task.isInternal() && batchImporter != null) {
            batchImporter.flush();
        }
        return task;
    }

    HandImportBatch getBatchImporter() {
        // Other threads get a fresh importer over the no-wait template with batch size 0, which
        // the startup log reports as "off", so they never share the worker's open batch.
        if (Thread.currentThread() == serviceThread && batchImporter != null) {
            return batchImporter;
        }
        return new HandImportBatch(getJdbcTemplateNoWait(), 0);
    }

    @Override
    protected void startUp() {
        // Runs on the service thread; failures are always logged, but the crash reporter is only
        // used while the service is RUNNING, so errors during startup or shutdown are not sent
        // there.
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.error(e);
                if (state() == Service.State.RUNNING) {
                    new CrashReporter().uncaughtException(t, e);
                }
            }
        });

        dataSource = DataSourceFactory.createDataSource();
        if (jdbcTemplate == null) {
            Log.info("Creating JDBC template.");
            jdbcTemplate = new JdbcTemplate(dataSource, serviceName());
        }
        queryRunner = new DatabaseTemplate(dataSource, serviceName());
        batchImporter = new HandImportBatch(jdbcTemplate, HandImportBatch.BATCH_SIZE);
        Log.info("Import batch size: " + (batchImporter.getMaxBatch() > 0 ? batchImporter.getMaxBatch() + " hands" : "off"));

        // check if any tables on user's new derby database
        boolean createDatabase = false;
        // A new database is needed when the folder is not usable (missing or forced new) or when
        // it holds no user tables.
        if (!isDatabaseUsable()) {
            createDatabase = true;
        } else {
            if (0 == jdbcTemplate.queryForInt(DialectRegistry.getSyntax().countUserTablesQuery())) {
                createDatabase = true;
            } else {
                Log.info("Using existing database");
            }
        }

        if (createDatabase) {
            Log.info("Creating database to folder: " + AppConstants.databaseDir);
            String url = null;
            // The jar path comes from libDir when set, else from lib under the working directory.
            if (AppConstants.libDir != null) {
                url = AppConstants.libDir + File.separator + "derbybitops-1.0.jar";
            } else {
                File currentDirectory = new File(".");
                File file = new File(currentDirectory.getAbsolutePath(), "lib" + File.separator + "derbybitops-1.0.jar");
                url = file.getAbsolutePath();
            }
            // Installed under the name APP.DerbyBitOps before the schema script runs.
            jdbcTemplate.getTransactionManager().execute(DialectRegistry.getSyntax().installJarSql(url, "APP.DerbyBitOps"));
            loadSchema(jdbcTemplate);
            // The jar is removed again once the schema is loaded; an existing database holds no jar.
            jdbcTemplate.getTransactionManager().execute(DialectRegistry.getSyntax().removeJarSql("APP.DerbyBitOps"));
        }
        logCreationTime();

        // Populating runs only for a freshly created database, after the schema exists.
        if (createDatabase) {
            runPopulateScript(jdbcTemplate);
        }

        // getSchemaVersion gives 0 when no version row exists; memory tables and the ready flag
        // are set up only when the stored version equals the latest one, otherwise ready stays
        // false unless initMemoryTables is called elsewhere, and getJdbcTemplate waits its full
        // time.
        int schemaVersion = getSchemaVersion();
        if (schemaVersion == DatabaseChecker.fetchLatestSchemaVersion()) {
            initMemoryTables();
            try {
                // Sleeps two seconds when a database delete was recorded in preferences, one
                // second otherwise; an interrupt just ends the sleep early.
                if (Preferences.getBoolean(UserDefaults.DELETE_DATABASE_WAS_DONE)) {
                    Thread.sleep(2000);
                } else {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                // continue
            }
        }

        logDatabaseInfo(schemaVersion);
    }

    /**
     * Reads the folder's creation time from file attributes; any failure only logs a warning.
     */
    private void logCreationTime() {
        try {
            BasicFileAttributes fileAttributes = Files.readAttributes(new File(AppConstants.databaseDir).toPath(), BasicFileAttributes.class);
            Instant creationTimeInstant = fileAttributes.creationTime().toInstant();

            // Convert the Instant to a LocalDateTime in the default time zone
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

            Log.info("Database creation time: " + LocalDateTime.ofInstant(creationTimeInstant, ZoneId.systemDefault()).format(formatter));
        } catch (Exception e) {
            Log.warning("Unable to determine database creation time");
        }
    }

    /**
     * Counts rows in five tables and reports them; any exception is logged and swallowed so
     * startup does not fail here, and logHandDistribution runs only if all counts succeed.
     */
    private void logDatabaseInfo(int schemaVersion) {
        try {
            Log.info("Database schema version: " + schemaVersion);
            long folderSize = StreamUtils.directorySize(new File(AppConstants.databaseDir));
            Log.info("Database folder size: " + folderSize);

            int handFileCount = jdbcTemplate.queryForInt("SELECT count(*) from HandHistoryFile");
            Log.info("Database, hand history file count: " + handFileCount);

            int tournamentHeroHands = jdbcTemplate.queryForInt("SELECT count(*) FROM TournamentHeroHand");
            Log.info("Database, tournament hero hands: " + tournamentHeroHands);

            int tournamentPlayerHands = jdbcTemplate.queryForInt("SELECT count(*) FROM TournamentPlayerHand");
            Log.info("Database, tournament player hands: " + tournamentPlayerHands);

            int ringHeroHands = jdbcTemplate.queryForInt("SELECT count(*) FROM RingGameHeroHand");
            Log.info("Database, ring game hero hands: " + ringHeroHands);

            int ringPlayerHands = jdbcTemplate.queryForInt("SELECT count(*) FROM RingGamePlayerHand");
            Log.info("Database, ring game player hands: " + ringPlayerHands);

            DatabaseInfoReporter.reportDatabaseInfo(15, schemaVersion, folderSize, handFileCount, tournamentHeroHands, tournamentPlayerHands, ringHeroHands, ringPlayerHands);
            logHandDistribution(schemaVersion);

        } catch (Exception e) {
            Log.error("Database info reporter error: " + e.getMessage());
        }
    }

    /**
     * Collects hero-hand counts per casino and game type for the ring and tournament tables, sums
     * them, and adds per-month counts limited to the last MONTH_WINDOW months; errors are logged
     * and ignored.
     */
    private void logHandDistribution(int schemaVersion) {
        try {
            String ringHandSql = "SELECT casinoid, gametypeid, count(*) FROM RingGameHeroHand GROUP BY casinoid, gametypeid";
            List<HandDistributionReporter.NetworkCount> ring = jdbcTemplate.queryForList(
                    ringHandSql,
                    (rs, rowNum) -> new HandDistributionReporter.NetworkCount(rs.getInt(1), rs.getInt(2), rs.getLong(3)));

            String tournyHandSql = "SELECT casinoid, gametypeid, count(*) FROM TournamentHeroHand GROUP BY casinoid, gametypeid";
            List<HandDistributionReporter.NetworkCount> tourny = jdbcTemplate.queryForList(
                    tournyHandSql,
                    (rs, rowNum) -> new HandDistributionReporter.NetworkCount(rs.getInt(1), rs.getInt(2), rs.getLong(3)));

            long totalHeroHands = 0;
            for (HandDistributionReporter.NetworkCount count : ring) {
                totalHeroHands += count.handCount;
            }
            for (HandDistributionReporter.NetworkCount count : tourny) {
                totalHeroHands += count.handCount;
            }

            YearMonth current = YearMonth.now();
            // Example: a current month index of 650 gives 650 - 60 + 1 = 591, so rows with monthid
            // from 591 upward cover sixty months including the current one.
            int monthWindowStart = ((current.getYear() - 1970) * 12 + (current.getMonthValue() - 1)) - MONTH_WINDOW + 1;

            String ringMonthlySql = "SELECT monthid, casinoid, gametypeid, count(*) FROM RingGameHeroHand " +
                    "WHERE monthid >= ? GROUP BY monthid, casinoid, gametypeid";
            List<HandDistributionReporter.GameTypeCount> ringMonthly = jdbcTemplate.queryForList(
                    ringMonthlySql,
                    (rs, rowNum) -> new HandDistributionReporter.GameTypeCount(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getLong(4)),
                    monthWindowStart);

            String tournyMonthlySql = "SELECT monthid, casinoid, gametypeid, count(*) FROM TournamentHeroHand " +
                    "WHERE monthid >= ? GROUP BY monthid, casinoid, gametypeid";
            List<HandDistributionReporter.GameTypeCount> tournyMonthly = jdbcTemplate.queryForList(
                    tournyMonthlySql,
                    (rs, rowNum) -> new HandDistributionReporter.GameTypeCount(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getLong(4)),
                    monthWindowStart);

            Log.info("Database, hand distribution buckets (ring/tournament): " + ring.size() + "/" + tourny.size()
                    + ", monthly buckets: " + ringMonthly.size() + "/" + tournyMonthly.size()
                    + ", total hero hands: " + totalHeroHands);

            HandDistributionReporter.report(20,
                    schemaVersion,
                    totalHeroHands,
                    ring,
                    tourny,
                    ringMonthly,
                    tournyMonthly);
        } catch (Exception e) {
            Log.error("Hand distribution reporter error: " + e.getMessage());
        }
    }

    /**
     * Splits the script on every ';' and runs each non-blank piece, so no statement may contain a
     * semicolon of its own; a read failure becomes a RuntimeException and aborts startup.
     */
    private void runPopulateScript(JdbcTemplate jdbcTemplate) {
        try {
            String sql = IOUtils.toString(getClass().getResourceAsStream("/sql/populate_derby.sql"), Charset.defaultCharset());
            for (String OneLineSQL : sql.split(";")) {
                if (StringUtils.isNotBlank(OneLineSQL)) {
                    jdbcTemplate.getTransactionManager().execute(OneLineSQL);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the session memory tables from their script, checks one of them a few times,
     * recreates the vw_hero view, then sets ready so waiting template callers proceed.
     */
    public void initMemoryTables() {
        String schemaSql;
        try {
            schemaSql = IOUtils.toString(getClass().getResourceAsStream("/sql/schema_non_persistent_derby.sql"), Charset.defaultCharset());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        int statementCount = 0;
        TransactionalDataSource transactionHandle = jdbcTemplate.getTransactionManager();
        for (String oneLineSQL : schemaSql.split(";")) {
            if (StringUtils.isNotBlank(oneLineSQL)) {
                transactionHandle.executeUpdate(oneLineSQL);
                ++statementCount;
            }
        }

        int selectRingGamePlayerDownCardHandCount;
        boolean tableExists = false;
        int attemptCount = 0;
        // attemptCount rises after every try and the loop breaks once it exceeds 3, so at most
        // four queries run; a query that throws is logged and retried at once without sleeping.
        while (!tableExists) {
            try {
                selectRingGamePlayerDownCardHandCount = transactionHandle.queryForInt("SELECT COUNT(*) FROM SESSION.RINGGAMEPLAYERDOWNCARDS");
                if (selectRingGamePlayerDownCardHandCount >= 0) {
                    tableExists = true;
                    Log.info("Memory database creation done successfully: " + statementCount + " statements.");
                } else {
                    Log.error("Memory tables do not exist yet.");
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                Log.error("Unable to select from temporary tables: " + e.getMessage());
            }

            if (++attemptCount > 3) {
                break;
            }
        }

        // Dropping first lets the view be recreated on each call; a failed drop on the first run
        // is expected and only logged.
        try {
            transactionHandle.execute("DROP VIEW vw_hero");
        } catch (Exception e) {
            Log.info("Database view 'vw_hero' not yet created.");
        }

        transactionHandle.execute("CREATE VIEW vw_hero AS SELECT * FROM player WHERE hero = TRUE");
        Log.info("Database view 'vw_hero' created.");

        // Becomes true here even when the table check above gave up after four attempts.
        ready = true;
    }


    @Override
    protected void shutDown() throws Exception {
        Log.info("DatabaseServer.shutDown");
        try {
            DriverManager.getConnection(DialectRegistry.getDefault().getShutdownAllUrl());
        } catch (SQLException e) {
            // a shutdown will throw an exception, due to protocol
        }
        super.shutDown();
    }

    @Override
    protected void triggerShutdown() {
        // Draining first and then adding the sentinel wakes a run loop blocked in take and makes
        // it return.
        Log.info("DatabaseServer.triggerShutdown");
        cancelQueuedTasks();
        taskQueue.put(shutdownTask);
        super.triggerShutdown();
    }

    /** Empties the queue and cancels each dropped task, so callers waiting on it are released. */
    private void cancelQueuedTasks() {
        List<DatabaseTaskQueueEntry> dropped = new ArrayList<DatabaseTaskQueueEntry>();
        taskQueue.drainTo(dropped);
        for (DatabaseTaskQueueEntry entry : dropped) {
            entry.cancel();
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * These getters share the instance monitor with waitForTemplate, so they block while another
     * thread waits there.
     */
    public synchronized DataSource getDataSource() {
        Preconditions.checkState(isRunning(), "Database not running");
        return dataSource;
    }

    public synchronized DatabaseTemplate getQueryRunner() {
        Preconditions.checkState(isRunning(), "Database not running");
        return queryRunner;
    }

    public synchronized JdbcTemplate getJdbcTemplate() {
        return waitForTemplate(true);
    }

    public synchronized JdbcTemplate getJdbcTemplateNoWait() {
        return waitForTemplate(false);
    }

    /**
     * With requireMemoryTables it sleeps in one-second steps until ready, at most 20 times (about
     * 20 seconds), then proceeds even if still not ready. The very first call also sleeps 1.5
     * seconds. Because the method is synchronized, concurrent callers wait in turn. Fails with
     * IllegalStateException if the service is not running.
     */
    private synchronized JdbcTemplate waitForTemplate(boolean requireMemoryTables) {
        if (requireMemoryTables && !ready) {
            // wait for memory tables to be created
            final int maxTries = 20;
            int tries = 0;
            while (!ready && tries < maxTries) {
                try {
                    Log.info("Getting JDBC template, waiting for memory session tables to be created...");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // continue
                }
                tries++;
            }
        }

        if (firstRun) {
            try {
                // give database some time to load
                Log.info("Waiting for database to be ready...");
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
            firstRun = false;
        }

        Preconditions.checkState(isRunning(), "Database not running");
        return jdbcTemplate;
    }

    public String readSchemaScript() throws IOException {
        Log.info("Schema file: /sql/schema_derby.sql");
        return IOUtils.toString(getClass().getResourceAsStream("/sql/schema_derby.sql"), Charset.defaultCharset());
    }

    private void loadSchema(JdbcTemplate jdbcTemplate) {
        Log.info("Loading database schema");
        try {
            String sql = readSchemaScript();
            for (String OneLineSQL : sql.split(";")) {
                if (StringUtils.isNotBlank(OneLineSQL)) {
                    jdbcTemplate.getTransactionManager().execute(OneLineSQL);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean hasSchemaVersion() {
        // Exactly one schemaVersion row counts as present; zero or several give false.
        return 1 == jdbcTemplate.queryForIntUnchecked("SELECT count(*) FROM property WHERE name = 'schemaVersion'");
    }

    /**
     * Returns 0 when hasSchemaVersion is false, 1 when the value query yields no rows, else the
     * normalized stored value.
     */
    public int getSchemaVersion() {
        if (!hasSchemaVersion()) {
            return 0;
        }

        // query for string value of schema version
        final ObjectRowMapper<String> objectRowMapper = new ObjectRowMapper<>();
        final List<String> schemaVersionList = jdbcTemplate.getTransactionHandle().query("SELECT " + "value" + " FROM property WHERE name = 'schemaVersion'", objectRowMapper);

        if (schemaVersionList.isEmpty()) {
            return 1;
        } else {
            return normalizeVersion(schemaVersionList.get(0));
        }
    }

    /**
     * The schema version number of a stored version value: "x.N" yields N.
     */
    public static int normalizeVersion(String schemaVersion) {
        // "7" gives 7; only text after the first dot is parsed, so "1.42" gives 42 while "1.2.3"
        // throws NumberFormatException.
        if (schemaVersion.contains(".")) {
            return Integer.parseInt(StringUtils.substringAfter(schemaVersion, "."));
        } else {
            return Integer.parseInt(schemaVersion);
        }
    }

    /**
     * The future yields null when done; the entry is external, so the worker flushes the import
     * batch before running it.
     */
    public FutureTask<Void> submitRunnable(final Runnable runnable, final DatabaseTaskPriority priority) {
        FutureTask<Void> futureTask = new FutureTask<Void>(runnable, null);
        enqueueFuture(futureTask, priority);
        return futureTask;
    }

    public <T> FutureTask<T> submitCallableWithPriority(final Callable<T> callable, final DatabaseTaskPriority priority) {
        FutureTask<T> futureTask = new FutureTask<T>(callable);
        enqueueFuture(futureTask, priority);
        return futureTask;
    }

    /**
     * Queued as an internal entry, for which takeTask does not flush the import batch; its
     * priority is whatever createInternal assigns.
     */
    public <T> FutureTask<T> submitCallable(final Callable<T> callable) {
        FutureTask<T> futureTask = new FutureTask<T>(callable);
        enqueueTask(DatabaseTaskQueueEntry.createInternal(futureTask));
        return futureTask;
    }

    @SneakyThrows
    public <T> T runAndWait(final Callable<T> callable) {
        FutureTask<T> futureTask = new FutureTask<T>(callable);
        enqueueFuture(futureTask, DatabaseTaskPriority.HIGH);
        return futureTask.get();
    }

    private void enqueueTask(final DatabaseTaskQueueEntry queueEntry) {
        taskQueue.put(queueEntry);
    }

    public <T> void enqueueFuture(FutureTask<T> futureTask, DatabaseTaskPriority priority) {
        enqueueTask(new DatabaseTaskQueueEntry(priority, futureTask));
    }

    public FutureTask<Void> submit(final Runnable runnable, final DatabaseTaskPriority priority) {
        return submitRunnable(runnable, priority);
    }

    public <T> FutureTask<T> submit(final Callable<T> callable, final DatabaseTaskPriority priority) {
        return submitCallableWithPriority(callable, priority);
    }

    /**
     * Same as submitLowPriority; the returned future is discarded.
     */
    public void submit(final Runnable runnable) {
        submitLowPriority(runnable);
    }

    public <T> T submitAndWait(final Callable<T> callable) {
        return runAndWait(callable);
    }

    public <T> void enqueue(FutureTask<T> future, DatabaseTaskPriority priority) {
        enqueueFuture(future, priority);
    }

    public boolean isTerminated() {
        return super.state() == Service.State.TERMINATED;
    }

    /**
     * STOPPING or TERMINATED only; a FAILED service counts as neither.
     */
    public boolean isShuttingDown() {
        return super.state() == Service.State.STOPPING || isTerminated();
    }

    public void submitLowPriority(Runnable runnable) {
        submitRunnable(runnable, DatabaseTaskPriority.LOW);
    }

}
