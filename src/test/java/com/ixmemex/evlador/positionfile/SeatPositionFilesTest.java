/*
 * Moves user.home and the Java preferences root into a temporary folder, creates the PokerStars
 * Audit folder and the America's Cardroom seatingFiles and hand-history folders there, and saves
 * the hand-history folder as the configured one. A subscriber on AppEventBus keeps each
 * PositionInfo by table name, and both watchers are started. The test then appends a .dat line and
 * an .osf line every half second until two tables arrive or 60 rounds pass. It then checks seats,
 * hero seat and table size.
 */
package com.ixmemex.evlador.positionfile;

import com.ixmemex.evlador.ConfiguredPaths;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.positionfile.pokerstars.PositionWatchManager;
import com.ixmemex.evlador.positionfile.wpn.WPNPositionFileController;
import com.ixmemex.evlador.windowtitle.WindowTitleParsers;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.model.PokerNetwork;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.PokerTableStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The seat position files the poker clients write while a table is open, PokerStars' .dat under
 * its Audit folder and WPN's .osf in the seatingFiles folder beside the hand histories, are read by
 * the program's watchers and handed to the HUD (posted on the event bus the HUD listens to).
 */
class SeatPositionFilesTest {

    @Test
    void datAndOsfSeatFilesAreReadAndHandedToTheHud() throws Exception {
        Path home = Files.createTempDirectory("evlador-user");
        System.setProperty("user.home", home.toString());
        // Set before any path is saved or any watcher is started, so both see the temporary home.
        System.setProperty("java.util.prefs.userRoot", home.resolve("prefs").toString());
        Path audit = Files.createDirectories(home.resolve("AppData/Local/PokerStars/Audit"));
        Path seating = Files.createDirectories(home.resolve("AmericasCardroom/seatingFiles"));
        Path handHistory = Files.createDirectories(home.resolve("AmericasCardroom/handHistory/Hero"));
        // seatingFiles sits two levels above this saved folder, under AmericasCardroom.
        ConfiguredPaths.saveFolders(Set.of(handHistory.toString()));
        // Concurrent, since posts may come from the watchers' threads; a later post for a table
        // replaces the earlier one.
        Map<String, PositionInfo> handed = new ConcurrentHashMap<>();
        AppEventBus.getInstance().register(new Object() {
            @Subscribe
            public void onPosition(PositionInfo info) {
                handed.put(info.getPcpTableNumber(), info);
            }
        });
        new PositionWatchManager().start();
        new WPNPositionFileController().start();

        // The .dat line is a URL-encoded list of key=value pairs.
        String dat = URLEncoder.encode("tablenumber=Halley II,  hand=1,  format=NO_LIMIT,  game=TEXAS_HOLDEM,  "
                + "currency=USD,  smallblind=0.01,  bigblind=0.02,  button=2,  ante=0,  zoom=false,  user=Hero,  "
                + "userstack=2,  maxseats=2,  seat1=Hero,  seat1stack=2,  seat2=Rigel,  seat2stack=1.5", StandardCharsets.UTF_8);
        String osf = "{\"table_name\":\"Vega III - No Limit Hold'em\",\"game_number\":7,\"currency\":\"USD\",\"table_size\":6,"
                + "\"small_blind_amount\":\"0.01\",\"big_blind_amount\":\"0.02\",\"button_seat\":3,\"hero_player\":\"Hero\","
                + "\"players\":[{\"seat\":3,\"name\":\"Hero\",\"starting_stack\":\"2\"},{\"seat\":5,\"name\":\"Deneb\",\"starting_stack\":\"1\"}]}";
        // The watchers hear changes to files; the clients rewrite them at every hand.
        for (int i = 0; i < 60 && handed.size() < 2; i++) {
            // CREATE makes the file on the first round and APPEND changes it on every later one,
            // so each round is a change for the watcher to hear.
            Files.writeString(audit.resolve("HH.dat"), dat + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            Files.writeString(seating.resolve("Vega.osf"), osf + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            // At most 60 rounds of half a second each, about 30 seconds in all.
            Thread.sleep(500);
        }

        assertEquals(Set.of("Halley II", "Vega III - No Limit Hold'em"), handed.keySet());
        assertEquals("1:Hero 2:Rigel", seats(handed.get("Halley II")));
        // Hero sits in seat1 in the .dat line.
        assertEquals(1, handed.get("Halley II").getHeroSeatNumber());
        PositionInfo vega = handed.get("Vega III - No Limit Hold'em");
        assertEquals("3:Hero 5:Deneb", seats(vega));
        assertEquals(3, vega.getHeroSeatNumber());
        // Comes from table_size 6, though only seats 3 and 5 are taken.
        assertEquals(6, vega.getMaxseats());
        // The HUD pairs the file with the stand-in's America's Cardroom table "Vega III" as
        // HudController.handlePositionInfo does: the file's table name holds the name the WPN title
        // parser reads from the table window's title.
        String window = WindowTitleParsers.parseTitle(PokerNetwork.WINNING_NETWORK, PokerTableStandIn.title("AmericasCardroom", "Vega III", "Hero"));
        assertTrue(vega.getPcpTableNumber().contains(window) && !vega.getPcpTableNumber().contains("#"), window);
    }

    /**
     * Formats seats as number:name pairs joined by spaces, in list order.
     */
    private static String seats(PositionInfo info) {
        return info.getSeats().stream().map(s -> s.getSeatNumber() + ":" + s.getPlayerName()).collect(Collectors.joining(" "));
    }
}
