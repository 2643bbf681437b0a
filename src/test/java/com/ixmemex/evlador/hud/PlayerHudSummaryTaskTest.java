package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.database.BaseTable;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.TableType;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The HUD's figures for the players of a table, read from hands stored in a database in a
 * temporary folder.
 */
class PlayerHudSummaryTaskTest {

    private static final String STARS_CASH = String.join("\n",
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

    @BeforeAll
    static void startTheDatabaseInATemporaryFolder() throws Exception {
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        Preferences.setString(UserDefaults.DATABASE_LOCATION, Files.createTempDirectory("evlador-db").toString());
        new DatabaseChecker().checkAndStartDatabase(null, null);
    }

    @AfterAll
    static void stopTheDatabase() {
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    @Test
    void eachSeatedPlayerGetsTheFiguresOfTheStoredHands() throws Exception {
        Hand hand = FileDetector.findFileDetectorFor(STARS_CASH).parse(STARS_CASH).get(0);
        DatabaseServer server = DatabaseServer.getInstance();
        server.runAndWait(() -> BaseTable.getOrInsertHand(hand));

        PlayerHudSummaryTask task = new PlayerHudSummaryTask(hand.getSeatPlayerMap(), hand, hand.getPokerNetwork(),
                hand.getTableDeclaration().getTableSize(), hand.getGameType(), false, TableType.RING_GAMES, ChipType.CASH,
                false, hand.getTableName(), hand.getTableName(), null, false, Map.of());
        Map<Integer, PlayerHudSummary> seats = server.runAndWait(task::createSummaries).getSummaryMap();

        assertEquals("Player2", seats.get(2).getPlayer().getName());
        assertEquals(1, seats.get(2).getStatistics().getHandCount());
        // Player2 called the raise: voluntarily in the pot, no preflop raise; the hero raised.
        assertEquals(100.0, seats.get(2).getStatistics().getVpipRate(), 0.001);
        assertEquals(0.0, seats.get(2).getStatistics().getPreflopRaiseRate(), 0.001);
        assertEquals(0.0, seats.get(1).getStatistics().getVpipRate(), 0.001);
        assertEquals(100.0, seats.get(4).getStatistics().getPreflopRaiseRate(), 0.001);
    }
}
