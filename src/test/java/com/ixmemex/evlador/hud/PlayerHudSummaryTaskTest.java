/*
 * Stores one parsed cash hand in a database in a temporary folder, then runs the HUD summary task
 * for that hand's table and checks per-seat statistics keyed by seat number. A second test checks
 * which stat filter the HUD loads for a network when the saved filter is cleared.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.database.BaseTable;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.filter.ExcludingPokerNetworkFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.database.DatabaseJobsTest.startTheDatabaseIn;
import static com.ixmemex.evlador.database.DatabaseJobsTest.STARS_CASH;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The HUD's figures for the players of a table, read from hands stored in a database in a
 * temporary folder.
 */
class PlayerHudSummaryTaskTest {

    @BeforeAll
    static void startTheDatabaseInATemporaryFolder() throws Exception {
        // The database is started once for the class and stopped in @AfterAll.
        startTheDatabaseIn(Files.createTempDirectory("evlador-db"));
    }

    @AfterAll
    static void stopTheDatabase() {
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    @Test
    void eachSeatedPlayerGetsTheFiguresOfTheStoredHands() throws Exception {
        Hand hand = FileDetector.findFileDetectorFor(STARS_CASH).parse(STARS_CASH).get(0);
        DatabaseServer server = DatabaseServer.getInstance();
        // Insertion runs on the database thread through runAndWait, so the hand is stored before
        // the task reads it.
        server.runAndWait(() -> BaseTable.getOrInsertHand(hand));

        PlayerHudSummaryTask task = new PlayerHudSummaryTask(hand.getSeatPlayerMap(), hand, hand.getPokerNetwork(),
                hand.getTableDeclaration().getTableSize(), hand.getGameType(), false, TableType.RING_GAMES, ChipType.CASH,
                false, hand.getTableName(), hand.getTableName(), null, false, Map.of());
        // createSummaries also runs on the database thread, and the map it gives is keyed by seat
        // number.
        Map<Integer, PlayerHudSummary> seats = server.runAndWait(task::createSummaries).getSummaryMap();

        // With a single stored hand, every rate can only be 0 or 100 percent.
        assertEquals("Player2", seats.get(2).getPlayer().getName());
        assertEquals(1, seats.get(2).getStatistics().getHandCount());
        // Player2 called the raise: voluntarily in the pot, no preflop raise; the hero raised.
        assertEquals(100.0, seats.get(2).getStatistics().getVpipRate(), 0.001);
        assertEquals(0.0, seats.get(2).getStatistics().getPreflopRaiseRate(), 0.001);
        assertEquals(0.0, seats.get(1).getStatistics().getVpipRate(), 0.001);
        assertEquals(100.0, seats.get(4).getStatistics().getPreflopRaiseRate(), 0.001);
    }

    @Test
    void withNoSavedStatFilterAnotherNetworksHudLeavesOutOnlyThePokerSimHands() {
        // With the saved filter cleared, the filter loaded for another network is the empty set
        // plus one network exclusion.
        Preferences.setString(UserDefaults.HUD_STAT_FILTER, "");
        assertEquals(FilterSet.empty().withFilter(new ExcludingPokerNetworkFilter(PokerNetwork.SHARKSCOPE_POKER_SIM)),
                HudStatFilters.loadStatFilterFor(PokerNetwork.POKER_STARS));
    }
}
