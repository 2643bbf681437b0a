/*
 * Declares Betsafe for OnGame with one client built from Betsafe and BetsafePokerRed, sharing the
 * Betsafe string with its display name.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * BetSafePokerRed
 */
public class BetsafePokerRed extends OnGameNetwork {

    public BetsafePokerRed() {
        super("Betsafe", "R5CA", "todo", PokerRoomClient.of("Betsafe", "BetsafePokerRed", PokerNetwork.ONGAME));
    }

}
