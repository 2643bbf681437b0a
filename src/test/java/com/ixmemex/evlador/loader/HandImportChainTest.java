package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.Services;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Files written into a temporary hand-history folder go through the program's own loader chain
 * (Services' FileLoader → GameProducer → HandConsumer → import tasks) into the embedded Derby
 * database.
 */
class HandImportChainTest {

    static final String CASH_HAND_1 = String.join("\n",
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
            "Seat 4: Hero (button) collected ($0.13)");

    static final String CASH_HAND_2 = String.join("\n",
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

    static final String TOURNAMENT_HAND = String.join("\n",
            "PokerStars Hand #208976543999: Tournament #2800000000, $1.98+$0.22 USD Hold'em No Limit - Level IV (50/100) - 2020/01/15 12:44:56 CET [2020/01/15 6:44:56 ET]",
            "Table '2800000000 1' 9-max Seat #2 is the button",
            "Seat 1: Player1 (3000 in chips)",
            "Seat 2: Hero (2500 in chips)",
            "Seat 3: Player3 (1500 in chips)",
            "Player1: posts the ante 10",
            "Hero: posts the ante 10",
            "Player3: posts the ante 10",
            "Player3: posts small blind 50",
            "Player1: posts big blind 100",
            "*** HOLE CARDS ***",
            "Dealt to Hero [Ac Ad]",
            "Hero: raises 2390 to 2490 and is all-in",
            "Player3: folds",
            "Player1: calls 2390",
            "*** FLOP *** [Kc 8h 3s]",
            "*** TURN *** [Kc 8h 3s] [2d]",
            "*** RIVER *** [Kc 8h 3s 2d] [7c]",
            "*** SHOW DOWN ***",
            "Player1: shows [Kh Ks] (three of a kind, Kings)",
            "Hero: shows [Ac Ad] (a pair of Aces)",
            "Player1 collected 5060 from pot",
            "Hero finished the tournament in 3rd place",
            "*** SUMMARY ***",
            "Total pot 5060 | Rake 0",
            "Board [Kc 8h 3s 2d 7c]",
            "Seat 1: Player1 (big blind) showed [Kh Ks] and won (5060) with three of a kind, Kings",
            "Seat 2: Hero (button) showed [Ac Ad] and lost with a pair of Aces",
            "Seat 3: Player3 (small blind) folded before Flop");

    static final String TOURNAMENT_SUMMARY = String.join("\n",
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
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        Preferences.setString(UserDefaults.DATABASE_LOCATION, Files.createDirectory(root.resolve("db")).toString());
        new DatabaseChecker().checkAndStartDatabase(null, null);
        Services.getInstance().getLoader().start();
        loader = Services.getInstance().getLoader().getLoader();
    }

    @AfterAll
    static void stopTheLoaderAndTheDatabase() {
        Services.getInstance().getLoader().stop();
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    @Test
    void aCashGameFileIsImportedAndAReimportAddsNoDuplicate() throws Exception {
        File file = write("cash", "HH20200115 Aase III.txt", CASH_HAND_1 + "\n\n\n" + CASH_HAND_2 + "\n");

        loader.scanPath(file.getParent());
        awaitTrue(() -> fileRecord(file) > 0);
        assertEquals(2, countCashHands());
        assertEquals(6, count("SELECT COUNT(*) FROM RingGamePlayerHand"));

        // the import reads the file again, whether or not it was loaded before, and records it anew
        int firstRecord = fileRecord(file);
        loader.importFile(file);
        awaitTrue(() -> fileRecord(file) > firstRecord);
        assertEquals(2, countCashHands());
        assertEquals(6, count("SELECT COUNT(*) FROM RingGamePlayerHand"));
    }

    @Test
    void aTournamentHandAndItsSummaryMakeOneTournament() throws Exception {
        File hands = write("tournament", "HH20200115 T2800000000.txt", TOURNAMENT_HAND + "\n");
        File summary = write("tournament", "TS20200115 T2800000000.txt", TOURNAMENT_SUMMARY);

        loader.scanPath(hands.getParent());
        awaitTrue(() -> count("SELECT COUNT(*) FROM HandHistoryFile WHERE filename=? OR filename=?",
                hands.getAbsolutePath(), summary.getAbsolutePath()) == 2);
        assertEquals(1, count("SELECT COUNT(*) FROM Hand WHERE gamenumber=?", 208976543999L));
        assertEquals(3, count("SELECT COUNT(*) FROM TournamentPlayerHand"));
        assertEquals(1, count("SELECT COUNT(*) FROM Tournament WHERE tournamentNumber=?", "2800000000"));
        assertEquals(1, count("SELECT COUNT(*) FROM Tournament WHERE tournamentNumber=? AND entries=4 AND prizePool=792 AND heroRanking=3",
                "2800000000"));
    }

    /**
     * The id of the file's record, written once all its hands are stored; 0 while there is none.
     */
    static int fileRecord(File file) throws Exception {
        return count("SELECT COALESCE(MAX(handhistoryfileid), 0) FROM HandHistoryFile WHERE filename=?", file.getAbsolutePath());
    }

    private static File write(String folder, String name, String text) throws Exception {
        Path dir = Files.createDirectories(root.resolve(folder));
        return Files.writeString(dir.resolve(name), text, StandardCharsets.UTF_8).toFile();
    }

    private static int countCashHands() throws Exception {
        return count("SELECT COUNT(*) FROM Hand WHERE gamenumber=? OR gamenumber=?", 208976543210L, 208976543211L);
    }

    static int count(String sql, Object... args) throws Exception {
        DatabaseServer server = DatabaseServer.getInstance();
        return server.runAndWait(() -> server.getJdbcTemplate().queryForInt(sql, args));
    }

    static void awaitTrue(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(200);
        }
    }
}
