/*
 * Declares Poker.gr for OnGame, using that one string for the display name and both arguments of
 * its client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * Poker.gr
 */
public class PokerGr extends OnGameNetwork {

    public PokerGr() {
        super("Poker.gr", "W9CA", "todo", PokerRoomClient.of("Poker.gr", "Poker.gr", PokerNetwork.ONGAME));
    }

}
