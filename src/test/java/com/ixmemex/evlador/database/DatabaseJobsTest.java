/*
 * Starts the program's embedded database once per class in a temporary folder and checks it end to
 * end: the start-up check creating it from the schema, File → Optimize, compaction, a table
 * rebuilt at a new page size, and one cash hand stored and then read back by the report queries.
 * startTheDatabaseIn is public and static so that DatabaseBackupRestoreTest can start its own
 * database the same way. All database work goes to DatabaseServer through runAndWait or
 * enqueueFuture rather than through a connection of the test's own. Every test shares the one
 * database, so the counts asserted on hands and summaries hold only while no other test here
 * stores a hand.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.database.customformulas.StakeLevelQueries;
import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.database.dialect.SqlDialect;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.database.DatabaseOptimizeWorker;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseMaintenanceService;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.DatedModelStatistic;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;
import com.evlador.parser.summary.HandSummary;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program's database in a temporary folder: created from the schema by the start-up check,
 * then a hand stored through the import path and read back by the reports.
 */
public class DatabaseJobsTest {

    /**
     * One PokerStars cash hand, game number 208976543210, with three seated players, which the
     * hand test expects to find as one hand row and three player rows. The closing empty string
     * makes the text end with a newline.
     */
    public static final String STARS_CASH = String.join("\n",
            "PokerStars Hand #208976543210:  Hold'em No Limit ($0.01/$0.02 USD) - 2020/01/15 12:34:56 CET [2020/01/15 6:34:56 ET]",
            "Table 'Aase III' 6-max Seat #4 is the button",
            "Seat 1: Player1 ($2.00 in chips)",
            "Seat 2: Player2 ($1.74 in chips)",
            "Seat 4: Hero ($2.00 in chips)",
            "Player1: posts small blind $0.01",
            "Player2: posts big blind $0.02",
            "*** HOLE CARDS ***",
            "Dealt to Hero [Ah Kd]",
            "Hero: raises $0.04 to $0.06",
            "Player1: folds",
            "Player2: calls $0.04",
            "*** FLOP *** [2c 7d Jh]",
            "Player2: checks",
            "Hero: bets $0.08",
            "Player2: folds",
            "Uncalled bet ($0.08) returned to Hero",
            "Hero collected $0.13 from pot",
            "*** SUMMARY ***",
            "Total pot $0.13 | Rake $0",
            "Board [2c 7d Jh]",
            "Seat 1: Player1 (small blind) folded before Flop",
            "Seat 2: Player2 (big blind) folded on the Flop",
            "Seat 4: Hero (button) collected ($0.13)",
            "");

    private static Path folder;

    @BeforeAll
    static void startTheDatabaseInATemporaryFolder() throws Exception {
        folder = startTheDatabaseIn(Files.createTempDirectory("evlador-db"));
    }

    /** Starts the program's database in this folder, with preferences of their own, as the start-up check does. */
    public static Path startTheDatabaseIn(Path folder) throws Exception {
        // Points the preference root at a new temporary folder so that the location written next,
        // and anything the checker saves, stays out of the user's own preferences. It has to be
        // set before Preferences is first written.
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        // Written before the checker runs, so that the database is created and started in this
        // folder and not at a stored location.
        Preferences.setString(UserDefaults.DATABASE_LOCATION, folder.toString());
        // On an empty folder this creates the database from the schema, which the first test
        // confirms by finding the database directory and the latest schema version.
        new DatabaseChecker().checkAndStartDatabase(null, null);
        return folder;
    }

    @AfterAll
    static void stopTheDatabase() {
        // Blocks until the server reports that it has stopped, so the class does not end while the
        // database is still shutting down.
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    @Test
    void aNewDatabaseIsCreatedFromTheSchemaAndPassesTheStartUpCheck() {
        DatabaseServer server = DatabaseServer.getInstance();
        assertTrue(DatabaseServer.isDatabaseFolder(new File(folder.toFile(), DataSourceFactory.derbyDatabaseName())));
        // An equal version means the new database needs no schema update.
        assertEquals(DatabaseChecker.fetchLatestSchemaVersion(), server.getSchemaVersion());
        assertTrue(server.isReady());
    }

    @Test
    void fileOptimizeDatabaseCompressesEveryTableItNames() throws Exception {
        // Reads the private static list of table names that the File → Optimize worker uses, so
        // the test optimizes exactly those tables. The get(null) call works because the field is
        // static.
        Field names = DatabaseOptimizeWorker.class.getDeclaredField("TABLE_NAMES");
        names.setAccessible(true);
        String[] tables = (String[]) names.get(null);
        // The listener never cancels and ignores progress, so each named table is attempted. The
        // returned count must equal the number of names, meaning every table was optimized.
        int optimized = DatabaseOptimizer.optimizeTables(tables, new DatabaseOptimizer.OptimizationListener() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onTableStart(String table, int currentTableNumber, int totalTables) {
            }

            @Override
            public void onTableDone(int currentTableNumber) {
            }
        });
        assertEquals(tables.length, optimized);
    }

    @Test
    void compactingTheDatabaseGivesBackTheSpaceOfDeletedRows() throws Exception {
        DatabaseServer server = DatabaseServer.getInstance();
        // the pages of the table's file, in use or free
        Callable<Integer> pages = () -> server.getJdbcTemplate().queryForInt(
                "SELECT SUM(numallocatedpages + numfreepages) FROM TABLE (SYSCS_DIAG.SPACE_TABLE('APP', 'TOURNAMENTSUMMARYTEXT')) s");
        // Inserts 500 rows of 2000 characters with tournament ids -1 to -500, then deletes them,
        // all in one task. The pages are counted afterwards: deleted rows leave their pages in the
        // file as allocated or free, so this count is the high one that compaction must bring
        // down.
        int before = server.runAndWait(() -> {
            JdbcTemplate db = server.getJdbcTemplate();
            for (int i = 1; i <= 500; i++) {
                db.executeUpdate("INSERT INTO TournamentSummaryText (tournamentid, text) VALUES (?, ?)", -i, "x".repeat(2000));
            }
            db.executeUpdate("DELETE FROM TournamentSummaryText WHERE tournamentid < 0");
            return pages.call();
        });
        // Compaction must return the emptied pages to the file system, so the same page count
        // taken afterwards has to be strictly lower.
        DatabaseMaintenanceService.getInstance().compactDatabase();
        assertTrue(server.runAndWait(pages) < before);
    }

    @Test
    void theSummaryTableWithAnAlwaysGeneratedIdentityIsRebuiltAtTheNewPageSize() throws Exception {
        // VillainHeroHudViewSummary, one of the tables the 78 -> 79 update rebuilds at 8192 bytes a page
        DatabaseServer server = DatabaseServer.getInstance();
        // Rebuilds the table and reads its page size back on one connection from the transaction
        // manager. try-with-resources closes that connection when the task ends.
        int pageSize = server.runAndWait(() -> {
            SqlDialect dialect = DialectRegistry.getDefault();
            try (Connection connection = server.getJdbcTemplate().getTransactionManager().getConnection()) {
                dialect.rebuildTableWithPageSize(connection, "VILLAINHEROHUDVIEWSUMMARY", 8192);
                return dialect.getTablePageSize(connection, "VILLAINHEROHUDVIEWSUMMARY");
            }
        });
        assertEquals(8192, pageSize);
    }

    @Test
    void aHandIsStoredOnceAndReadBackByTheReports() throws Exception {
        // parse returns a list of hands; the text holds exactly one.
        Hand hand = FileDetector.findFileDetectorFor(STARS_CASH).parse(STARS_CASH).get(0);
        DatabaseServer server = DatabaseServer.getInstance();

        // The first call stores the hand and returns its id. The second finds the same game
        // already stored and returns null, which shows that a hand is stored once only.
        Integer handId = server.runAndWait(() -> BaseTable.getOrInsertHand(hand));
        Integer again = server.runAndWait(() -> BaseTable.getOrInsertHand(hand));
        assertNotNull(handId);
        assertNull(again);

        // The hero's take is worked out from the parsed hand and then compared with takeInCents as
        // a Long, which is the type the column is read as.
        long heroTake = new HandSummary(hand).getTakeForPlayer(hand.getHero());
        server.runAndWait(() -> {
            JdbcTemplate db = server.getJdbcTemplate();
            // One hand row for the game number, one player-hand row and one HUD summary row for
            // each of the three seats, and the hero seen once.
            assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM hand WHERE gamenumber=?", 208976543210L));
            assertEquals(3, db.queryForInt("SELECT COUNT(*) FROM RingGamePlayerHand WHERE gameid=?", handId));
            assertEquals(3, db.queryForInt("SELECT COUNT(*) FROM RingGamePlayerHudSummary"));
            assertEquals(heroTake, db.queryForObject("SELECT takeInCents FROM RingGameHeroHand WHERE gameid=?", Long.class, handId));
            assertEquals(1, db.queryForInt("SELECT times_seen FROM RingGameHeroSummary"));
            return null;
        });

        // Report queries come back as FutureTasks that only run once they are queued on the
        // server. get() blocks until the database has run them.
        FutureTask<List<DatedModelStatistic>> stakes = StakeLevelQueries.loadSummaries(FilterSet.empty());
        server.enqueueFuture(stakes, DatabaseTaskPriority.HIGH);
        assertEquals(1, stakes.get().size());

        // The hand lists of a year hold the hands of that year only: the January 2020 hand is in 2020, not in 2019.
        FutureTask<List<HandRecord2>> handsOf2020 = AnalysisRepository.handsForYear(FilterSet.empty(), 2020);
        server.enqueueFuture(handsOf2020, DatabaseTaskPriority.HIGH);
        assertEquals(1, handsOf2020.get().size());
        FutureTask<List<HandRecord>> handsOf2019 = HandQueries.getHandsByYear(FilterSet.empty(), 2019);
        server.enqueueFuture(handsOf2019, DatabaseTaskPriority.HIGH);
        assertEquals(0, handsOf2019.get().size());

        FutureTask<HandStatistics> heroStatistics = PlayerQueries.fetchPlayerStats(FilterSet.empty(), TableType.RING_GAMES);
        server.enqueueFuture(heroStatistics, DatabaseTaskPriority.HIGH);
        assertEquals(1, heroStatistics.get().getFactCount(HandPlayerFact.TIMES_SEEN));

        // The players page compares a selected player with the hero over every game type.
        int villain = server.runAndWait(() -> PlayerQueries.findPlayerId(PokerNetwork.POKER_STARS, "Player2"));
        HandFacts comparison = server.runAndWait(() -> PlayerQueries.loadHandFacts(villain, 0L, false, false, TableType.RING_GAMES, null, null, false, null, ChipType.CASH, true, FilterSet.empty()));
        assertEquals(1, comparison.getFactCounts().get(HandPlayerFact.TIMES_SEEN));
    }
}
