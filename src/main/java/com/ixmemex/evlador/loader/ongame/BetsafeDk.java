/*
 * Declares Betsafe.dk for OnGame, building its client through the two-argument PokerRoomClient.of
 * with only Betsafe.dk and the network.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * BetSafe.dk
 */
public class BetsafeDk extends OnGameNetwork {

    public BetsafeDk() {
        super("Betsafe.dk", "S4CA", "todo", PokerRoomClient.of("Betsafe.dk", PokerNetwork.ONGAME));
    }

}
