/*
 * Declares GoldenPalace for OnGame with three public static clients, all created at class load and
 * passed to the constructor in declaration order.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * GoldenPalace
 */
public class GoldenPalace extends OnGameNetwork {

    public static final PokerRoomClient GOLDEN_PALACE_CLIENT = PokerRoomClient.of("GoldenPalace", "GoldenPalace", PokerNetwork.ONGAME);
    /**
     * Shares the first argument PokerClient with the next constant, and only the second argument
     * tells them apart.
     */
    public static final PokerRoomClient POKER_CLIENT_GOLDEN_PALACE = PokerRoomClient.of("PokerClient", "GoldenPalace", PokerNetwork.ONGAME);
    public static final PokerRoomClient POKER_CLIENT_GOLDEN_PALACE_BE = PokerRoomClient.of("PokerClient", "goldenpalace.be", PokerNetwork.ONGAME);

    public GoldenPalace() {
        super("GoldenPalace", "T8CA", "todo", GOLDEN_PALACE_CLIENT, POKER_CLIENT_GOLDEN_PALACE, POKER_CLIENT_GOLDEN_PALACE_BE);
    }

}
