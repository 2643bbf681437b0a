/*
 * Runs the loader chain against a database in a temporary folder, and provides the hand texts and
 * the count and fileRecord helpers that the other loader tests use. The database and the loader
 * are started once for the class. Tests write files into their own subfolders, pass them to the
 * FileLoader by scanPath or importFile, wait for the file's HandHistoryFile record and then count
 * rows. The direct-parsing test instead builds its own GameProducer, whose one-slot hand queue
 * holds it back while direct parsing is switched on and off around submitFile.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.database.DatabaseJobsTest;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.importer.ImportTask;
import com.ixmemex.evlador.importer.SyncCallback;
import com.ixmemex.evlador.services.Services;
import com.evlador.parser.filedetector.HandHistoryImportTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.SwingDriver.awaitValue;
import static com.ixmemex.evlador.database.DatabaseJobsTest.startTheDatabaseIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Files written into a temporary hand-history folder go through the program's own loader chain
 * (Services' FileLoader → GameProducer → HandConsumer → import tasks) into the embedded Derby
 * database.
 */
public class HandImportChainTest {

    /**
     * Stripped so that every caller adds its own separators between and after hands.
     */
    public static final String CASH_HAND_1 = DatabaseJobsTest.STARS_CASH.strip();

    /**
     * Has three seated players; together with CASH_HAND_1, the cash test expects 6
     * RingGamePlayerHand rows.
     */
    public static final String CASH_HAND_2 = String.join("\n",
            "PokerStars Hand #208976543211:  Hold'em No Limit ($0.01/$0.02 USD) - 2020/01/15 12:35:56 CET [2020/01/15 6:35:56 ET]",
            "Table 'Aase III' 6-max Seat #1 is the button",
            "Seat 1: Player1 ($1.99 in chips)",
            "Seat 2: Player2 ($1.68 in chips)",
            "Seat 4: Hero ($2.07 in chips)",
            "Player2: posts small blind $0.01",
            "Hero: posts big blind $0.02",
            "*** HOLE CARDS ***",
            "Dealt to Hero [7c 2d]",
            "Player1: folds",
            "Player2: folds",
            "Uncalled bet ($0.01) returned to Hero",
            "Hero collected $0.02 from pot",
            "Hero: doesn't show hand",
            "*** SUMMARY ***",
            "Total pot $0.02 | Rake $0",
            "Seat 1: Player1 (button) folded before Flop (didn't bet)",
            "Seat 2: Player2 (small blind) folded before Flop",
            "Seat 4: Hero (big blind) collected ($0.02)");

    public static final String TOURNAMENT_HAND = HandHistoryImportTest.STARS_TOURNAMENT;

    /**
     * Gives 4 players, a $7.92 prize pool and 3rd place for Hero, stored as entries=4,
     * prizePool=792 and heroRanking=3; the final empty element ends the text with a newline.
     */
    public static final String TOURNAMENT_SUMMARY = String.join("\n",
            "PokerStars Tournament #2800000000, No Limit Hold'em",
            "Buy-In: $1.98/$0.22 USD",
            "4 players",
            "Total Prize Pool: $7.92 USD",
            "Tournament started 2020/01/15 12:00:00 CET [2020/01/15 6:00:00 ET]",
            "  1: Player1 (Germany), $4.75 (60%)",
            "  2: Player4 (Brazil), $3.17 (40%)",
            "  3: Hero (Netherlands), ",
            "  4: Player3 (Canada), ",
            "You finished in 3rd place.",
            "");

    private static Path root;
    private static FileLoader loader;

    @BeforeAll
    static void startTheDatabaseAndTheLoader() throws Exception {
        root = Files.createTempDirectory("evlador-import");
        startTheDatabaseIn(Files.createDirectory(root.resolve("db")));
        Services.getInstance().getLoader().start();
        // Taken after start() and kept for direct calls to scanPath and importFile.
        loader = Services.getInstance().getLoader().getLoader();
    }

    @AfterAll
    static void stopTheLoaderAndTheDatabase() {
        Services.getInstance().getLoader().stop();
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    @Test
    void aCashGameFileIsImportedAndAReimportAddsNoDuplicate() throws Exception {
        // Two hands separated by two blank lines.
        File file = write("cash", "HH20200115 Aase III.txt", CASH_HAND_1 + "\n\n\n" + CASH_HAND_2 + "\n");

        loader.scanPath(file.getParent());
        awaitValue(() -> fileRecord(file) > 0);
        assertEquals(2, countCashHands());
        assertEquals(6, count("SELECT COUNT(*) FROM RingGamePlayerHand"));

        // the import reads the file again, whether or not it was loaded before, and records it anew
        int firstRecord = fileRecord(file);
        // firstRecord is kept so that the wait below needs a newer record, not the one already
        // there.
        loader.importFile(file);
        awaitValue(() -> fileRecord(file) > firstRecord);
        // The counts stay at 2 and 6, so the second read adds no duplicate hands or player rows.
        assertEquals(2, countCashHands());
        assertEquals(6, count("SELECT COUNT(*) FROM RingGamePlayerHand"));
    }

    @Test
    void aTournamentHandAndItsSummaryMakeOneTournament() throws Exception {
        File hands = write("tournament", "HH20200115 T2800000000.txt", TOURNAMENT_HAND + "\n");
        // Written to the same folder as the hands, so one scan reads both.
        File summary = write("tournament", "TS20200115 T2800000000.txt", TOURNAMENT_SUMMARY);

        loader.scanPath(hands.getParent());
        // Waits until both files, the hands and the summary, have a record.
        awaitValue(() -> count("SELECT COUNT(*) FROM HandHistoryFile WHERE filename=? OR filename=?",
                hands.getAbsolutePath(), summary.getAbsolutePath()) == 2);
        assertEquals(1, count("SELECT COUNT(*) FROM Hand WHERE gamenumber=?", 208976543999L));
        assertEquals(3, count("SELECT COUNT(*) FROM TournamentPlayerHand"));
        assertEquals(1, count("SELECT COUNT(*) FROM Tournament WHERE tournamentNumber=?", "2800000000"));
        // The row carries the summary's figures, so the hand and the summary met in one Tournament
        // row.
        assertEquals(1, count("SELECT COUNT(*) FROM Tournament WHERE tournamentNumber=? AND entries=4 AND prizePool=792 AND heroRanking=3",
                "2800000000"));
    }

    @Test
    void anOriginalFileParsedDirectlyIsKeptWhenDirectParsingEndsBeforeItsParseDoes() throws Exception {
        File file = write("direct", "HH20200115 Aase III.txt", CASH_HAND_1 + "\n");
        // a full hand queue holds the parse until direct parsing has ended
        BlockingQueue<ImportTask> handQueue = new ArrayBlockingQueue<>(1);
        // Fills the single slot, so the producer can't add its parsed hand until the consumer
        // thread below takes this task.
        handQueue.put(new SyncCallback());
        // The first queue is unbounded; only the hand queue is bounded.
        GameProducer producer = new GameProducer(new LinkedBlockingQueue<>(), handQueue);
        GameProducer.enableDirectParsing();
        producer.submitFile(file);
        GameProducer.disableDirectParsing();

        // Drains the hand queue, running each SyncCallback with null and dropping every other
        // task, until it is interrupted.
        Thread consumer = new Thread(() -> {
            try {
                while (true) {
                    ImportTask task = handQueue.take();
                    if (task instanceof SyncCallback) {
                        task.execute(null);
                    }
                }
            } catch (InterruptedException ignored) {
            }
        });
        // Made a daemon, so a consumer still blocked in take can't keep the JVM alive.
        consumer.setDaemon(true);
        consumer.start();
        try {
            // offerWithTimeout must return true within 30 seconds, with the consumer making room
            // in the hand queue.
            assertTrue(producer.offerWithTimeout(30, TimeUnit.SECONDS));
        } finally {
            consumer.interrupt();
        }
        // Parsing finished after direct parsing was disabled, and the original file must still be
        // there.
        assertTrue(file.exists(), "the original hand history file was deleted");
    }

    /**
     * The id of the file's record, written once all its hands are stored; 0 while there is none.
     */
    static int fileRecord(File file) throws Exception {
        // MAX picks the latest record when a file is imported more than once, and COALESCE turns
        // no rows into 0.
        return count("SELECT COALESCE(MAX(handhistoryfileid), 0) FROM HandHistoryFile WHERE filename=?", file.getAbsolutePath());
    }

    private static File write(String folder, String name, String text) throws Exception {
        // createDirectories accepts an existing folder, so several files can go into one.
        Path dir = Files.createDirectories(root.resolve(folder));
        return Files.writeString(dir.resolve(name), text, StandardCharsets.UTF_8).toFile();
    }

    private static int countCashHands() throws Exception {
        return count("SELECT COUNT(*) FROM Hand WHERE gamenumber=? OR gamenumber=?", 208976543210L, 208976543211L);
    }

    /**
     * Runs the query on the database server and waits for the result; args bind to the ? marks in
     * order.
     */
    public static int count(String sql, Object... args) throws Exception {
        DatabaseServer server = DatabaseServer.getInstance();
        return server.runAndWait(() -> server.getJdbcTemplate().queryForInt(sql, args));
    }
}
