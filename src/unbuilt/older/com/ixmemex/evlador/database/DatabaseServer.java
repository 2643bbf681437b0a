/*
 * Runs the application's database as a singleton Guava execution-thread service. At startup it
 * fixes the data directory, opens a data source and creates the schema or reuses it depending on
 * whether tables exist. It then loads seed data, adds the non-persistent schema when the schema
 * version is the latest, and logs statistics. Afterwards its single run loop takes entries from a
 * priority queue and executes them one at a time, so callers hand in work through submit or
 * enqueue and get a FutureTask back. Shutdown empties the queue and queues a sentinel that ends
 * the loop. The deferredStartup setting chooses the Derby scripts, run statement by statement,
 * over the H2 scripts, run whole.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.CrashReporter;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskEntry;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.FileSizes;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.evlador.database.DatabaseTemplate;
import com.evlador.database.IntegerRowMapper;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;

import javax.sql.DataSource;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class DatabaseServer extends AbstractExecutionThreadService {

    /**
     * Created eagerly at class load, so the directory check and AppSettings.userDataPath are set
     * before getInstance can return.
     */
    private static final DatabaseServer instance = new DatabaseServer();

    /**
     * Sentinel that run compares by reference; its wrapped task is never executed.
     */
    private static final DatabaseTaskEntry shutdownTask = new DatabaseTaskEntry(DatabaseTaskPriority.HIGH, new FutureTask<>(() -> null));

    /**
     * Shared by submitting threads and the service thread; entries leave in the order
     * DatabaseTaskEntry's comparison defines.
     */
    private final PriorityBlockingQueue<DatabaseTaskEntry> taskQueue = new PriorityBlockingQueue<>();
    /**
     * Both stay null until startUp assigns them; the getters refuse access until the service is
     * running.
     */
    private DatabaseTemplate sqlRunner;
    private DataSource dataSource;

    /**
     * Database directory: the location from the user preferences, or the default one when none is set.
     * It is published at runtime in AppSettings.userDataPath.
     */
    private String location = StringUtils.isNotBlank(Preferences.getString(UserDefaults.DATABASE_LOCATION)) ? Preferences.getString(UserDefaults.DATABASE_LOCATION) : AppSettings.DATABASE_DIR;

    private DatabaseServer() {
        File file = new File(location);

        // Only the configured directory is checked; the default directory is used as given.
        if (!file.exists()) {
            Log.warning("Database directory does not exist: " + file.getAbsolutePath() + ", changing to default: " + AppSettings.DATABASE_DIR);
            location = AppSettings.DATABASE_DIR;
        }
        AppSettings.userDataPath = location;
    }

    public static DatabaseServer getInstance() {
        return instance;
    }

    private boolean databaseExists() {
        // In-memory mode (MEMDB) counts as having no existing database, so startUp always creates
        // the schema.
        return new File(AppSettings.userDataPath).exists() && !AppSettings.MEMDB;
    }

    @SneakyThrows
    public static void deleteDatabaseFiles() {
        // Scans only the direct entries of the data directory; @SneakyThrows rethrows an
        // IOException unchecked.
        for (final Path path : Files.newDirectoryStream(new File(AppSettings.userDataPath).toPath())) {
            final String name = path.toString();
            if (name.endsWith(".h2.db") || name.endsWith(".mv.db")) {
                Files.deleteIfExists(path);
            }
        }
    }

    @Override
    protected String serviceName() {
        return "Database Server";
    }

    @Override
    public void run() {
        while (isRunning()) {
            try {
                // Blocks until an entry arrives; an interrupt is swallowed and the loop rechecks
                // isRunning.
                DatabaseTaskEntry taskEntry = taskQueue.take();
                if (taskEntry != shutdownTask)
                    taskEntry.execute();
                else
                    return;
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    @Override
    protected void startUp() {
        // Installed on the service thread. Errors are always logged, but the crash reporter runs
        // only once the service is RUNNING, so failures during startup are only logged.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
            Log.error(e);
            if (state() == State.RUNNING)
                new CrashReporter().uncaughtException(t, e);
        });

        dataSource = DataSourceFactory.createDataSource();
        sqlRunner = new DatabaseTemplate(dataSource, serviceName());

        boolean createSchema = false;

        if (databaseExists()) {
            // An existing directory with zero tables, such as an empty database file, is treated
            // like a new database.
            int tableCount = AppSettings.deferredStartup ?
                    sqlRunner.queryForInt("SELECT count(TABLENAME) FROM SYS.SYSTABLES WHERE TABLETYPE='T'") : //table size derby
                    sqlRunner.queryForInt("SELECT count(*) FROM INFORMATION_SCHEMA.TABLES WHERE table_schema='PUBLIC'"); //table size h2

            if (tableCount == 0) {
                createSchema = true;
            } else {
                Log.info("Using existing database");
                if (!AppSettings.deferredStartup) {
                    sqlRunner.getJdbcTemplate().execute("ROLLBACK");
                }
            }
        } else {
            createSchema = true;
        }

        if (createSchema) {
            Log.info("Creating database to folder: " + AppSettings.userDataPath);

            if (!AppSettings.deferredStartup) {
                // On H2, every existing object is dropped first, so leftovers from a partial
                // database cannot collide with the new schema.
                sqlRunner.getJdbcTemplate().execute("DROP ALL OBJECTS");
            }
            createSchema(sqlRunner);
        }

        logCreationTime();

        // Seed data loads whenever the schema was just created and on every H2 start; an existing
        // Derby database skips it.
        if (createSchema || !AppSettings.deferredStartup) {
            populateData(sqlRunner);
        }

        int schemaVersion = getSchemaVersion();
        // The in-memory tables are created here only when the stored version matches the latest
        // one; the method is public so it can be run later.
        if (schemaVersion == DatabaseChecker.fetchLatestSchemaVersion()) {
            createNonPersistentSchema();
        }

        reportDatabaseInfo(schemaVersion);
    }

    private void logCreationTime() {
        try {
            // Reads the creation time of the data directory, not of the database files; any
            // failure is only logged.
            Instant instant = Files.readAttributes(new File(AppSettings.userDataPath).toPath(), BasicFileAttributes.class).creationTime().toInstant();

            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

            Log.info("Database creation time: " + LocalDateTime.ofInstant(instant, ZoneId.systemDefault()).format(dtf));
        } catch (Exception ex) {
            Log.warning("Unable to determine database creation time");
        }
    }

    private void reportDatabaseInfo(final int schemaVersion) {
        try {
            Log.info("Database schema version: " + schemaVersion);

            // Any failing query ends the report early and is only logged, so startup carries on.
            final long folderSize = FileSizes.directorySize(new File(AppSettings.userDataPath));
            Log.info("Database folder size: " + folderSize);

            int handHistoryFileCount = sqlRunner.queryForInt("SELECT count(*) from HandHistoryFile");
            Log.info("Database, hand history file count: " + handHistoryFileCount);

            int tournamentHeroHandCount = sqlRunner.queryForInt("SELECT count(*) FROM TournamentHeroHand");
            Log.info("Database, tournament hero hands: " + tournamentHeroHandCount);

            int tournamentPlayerHandCount = sqlRunner.queryForInt("SELECT count(*) FROM TournamentPlayerHand");
            Log.info("Database, tournament player hands: " + tournamentPlayerHandCount);

            int ringgameHeroHandCount = sqlRunner.queryForInt("SELECT count(*) FROM RingGameHeroHand");
            Log.info("Database, ring game hero hands: " + ringgameHeroHandCount);

            int ringgamePlayerHandCount = sqlRunner.queryForInt("SELECT count(*) FROM RingGamePlayerHand");
            Log.info("Database, ring game player hands: " + ringgamePlayerHandCount);

            DatabaseInfoReporter.reportDatabaseInfo(15, schemaVersion, folderSize, handHistoryFileCount, tournamentHeroHandCount, tournamentPlayerHandCount, ringgameHeroHandCount, ringgamePlayerHandCount);
        } catch (Exception e) {
            Log.error("Database info reporter error: " + e.getMessage());
        }

    }

    @SuppressWarnings("ConstantConditions")
    private void populateData(DatabaseTemplate sqlRunner) {
        try {
            // The script is a classpath resource, chosen by deferredStartup.
            String sql = IOUtils.toString(getClass().getResourceAsStream(AppSettings.deferredStartup ? "/sql/populate_derby.sql" : "/sql/populate.sql"), Charset.defaultCharset());

            if (AppSettings.deferredStartup) {
                // Derby runs one statement per call: "a;b;\n" splits into "a", "b" and "\n", and
                // the blank fragment is skipped.
                String[] list = sql.split(";");
                for (String s : list) {
                    if (StringUtils.isNotBlank(s)) {
                        sqlRunner.getJdbcTemplate().execute(s);
                    }
                }
            } else {
                sqlRunner.getJdbcTemplate().execute(sql);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void createNonPersistentSchema() {
        String sql;
        try {
            sql = IOUtils.toString(getClass().getResourceAsStream(AppSettings.deferredStartup ? "/sql/schema_non_persistent_derby.sql" : "/sql/schema_non_persistent.sql"), Charset.defaultCharset());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        if (AppSettings.deferredStartup) {

            String[] list = sql.split(";");
            for (String s : list) {
                if (StringUtils.isNotBlank(s)) {
                    sqlRunner.getJdbcTemplate().execute(s);
                }
            }

            try {
                // On the first run the view does not exist and the drop fails; the exception is
                // logged and the view is then recreated, so repeated calls still succeed.
                sqlRunner.getJdbcTemplate().execute("DROP VIEW vw_hero");
            } catch (Exception ex) {
                Log.info("First time, memory tables not yet created.");
            }
            sqlRunner.getJdbcTemplate().execute("CREATE VIEW vw_hero AS SELECT * FROM player WHERE hero = TRUE");
        } else {
            sqlRunner.getJdbcTemplate().execute(sql);
        }
    }

    @Override
    protected void shutDown() {
        Log.info("DatabaseServer.shutDown");
        super.shutDown();
    }

    @Override
    protected void triggerShutdown() {
        Log.info("DatabaseServer.triggerShutdown");
        // Pending tasks are discarded unexecuted, then the sentinel is queued so that a blocked
        // take() returns and run exits.
        taskQueue.clear();
        taskQueue.put(shutdownTask);
        super.triggerShutdown();
    }

    public synchronized DataSource getDataSource() {
        // Throws IllegalStateException before startup finishes and after the service stops.
        Preconditions.checkState(isRunning(), "Database not running");
        return dataSource;
    }

    public synchronized DatabaseTemplate getQueryRunner() {
        Preconditions.checkState(isRunning(), "Database not running");
        return sqlRunner;
    }

    @SuppressWarnings("ConstantConditions")
    private void createSchema(final DatabaseTemplate sqlRunner) {
        Log.info("Loading database schema");
        try {
            String sql = IOUtils.toString(getClass().getResourceAsStream(AppSettings.deferredStartup ? "/sql/schema_derby.sql" : "/sql/schema.sql"), Charset.defaultCharset());

            if (AppSettings.deferredStartup) {
                String[] list = sql.split(";");
                for (String s : list) {
                    Log.info("Database: " + s);
                    if (StringUtils.isNotBlank(s)) {
                        sqlRunner.getJdbcTemplate().execute(s);
                    }
                }
            } else {
                sqlRunner.getJdbcTemplate().execute(sql);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean schemaTableExists() {
        if (AppSettings.deferredStartup) {
            // On Derby this checks for the schemaVersion row instead of the table, and on H2 for a
            // PROPERTY table in the information schema.
            int size = sqlRunner.queryForIntRow("SELECT count(*) FROM property WHERE name = 'schemaVersion'"); //table size derby
            return size == 1;
        } else {
            int size = sqlRunner.queryForIntRow("SELECT count(*) FROM information_schema.tables WHERE table_name = 'PROPERTY'"); //table size h2
            return size == 1;
        }
    }

    public int getSchemaVersion() {
        if (!schemaTableExists()) {
            // Returns 0 when no property table is found and 1 when the table exists without a
            // schemaVersion row.
            return 0;
        }

        IntegerRowMapper<String> rowMapper = new IntegerRowMapper<>();
        List<String> results = sqlRunner.getTemplate().query("SELECT value FROM property WHERE name = 'schemaVersion'", rowMapper);
        if (results.isEmpty()) {
            return 1;
        }

        String schemaVersion = results.get(0);
        // A dotted value keeps the text after the first dot: "1.42" gives 42, and a plain "42"
        // also gives 42.
        if (schemaVersion.contains(".")) {
            return Integer.parseInt(StringUtils.substringAfter(schemaVersion, "."));
        } else {
            return Integer.parseInt(schemaVersion);
        }
    }

    public FutureTask<Void> submit(final Runnable runnable, final DatabaseTaskPriority priority) {
        // The Runnable is wrapped with a null result, so get() returns null once it has run.
        FutureTask<Void> future = new FutureTask<>(runnable, null);
        enqueue(future, priority);
        return future;
    }

    public <T> FutureTask<T> submit(final Callable<T> callable, final DatabaseTaskPriority priority) {
        FutureTask<T> future = new FutureTask<>(callable);
        enqueue(future, priority);
        return future;
    }

    @SneakyThrows
    public <T> T submitAndWait(final Callable<T> callable) {
        FutureTask<T> future = new FutureTask<>(callable);
        enqueue(future, DatabaseTaskPriority.HIGH);
        return future.get();
    }

    private void enqueue(DatabaseTaskEntry entry) {
        taskQueue.put(entry);
    }

    public <T> void enqueue(FutureTask<T> future, DatabaseTaskPriority priority) {
        enqueue(new DatabaseTaskEntry(priority, future));
    }

    public boolean isTerminated() {
        // True only for a normal stop; a FAILED service returns false.
        return super.state() == State.TERMINATED;
    }

    public void submit(final Runnable runnable) {
        // Runnables submitted without a priority default to LOW.
        submit(runnable, DatabaseTaskPriority.LOW);
    }

}
