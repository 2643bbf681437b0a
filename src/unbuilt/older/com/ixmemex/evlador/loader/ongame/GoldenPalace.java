/*
 * Defines the GoldenPalace room on OnGame with site code T8CA and three clients, all passed to
 * OnGameSite.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class GoldenPalace extends OnGameSite {
    /**
     * These public constants are the room's three clients; two share the first argument
     * PokerClient and differ only in the second.
     */
    public static final RoomClient primaryClient = RoomClient.create("GoldenPalace", "GoldenPalace", PokerNetwork.ONGAME);
    public static final RoomClient pokerClient = RoomClient.create("PokerClient", "GoldenPalace", PokerNetwork.ONGAME);
    public static final RoomClient pokerClientDomain = RoomClient.create("PokerClient", "goldenpalace.be", PokerNetwork.ONGAME);

    public GoldenPalace() {
        super("GoldenPalace", "T8CA", "todo", primaryClient, pokerClient, pokerClientDomain);
    }
}
