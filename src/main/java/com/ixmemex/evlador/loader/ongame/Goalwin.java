/*
 * Declares Goalwin for OnGame with a single client whose two arguments both repeat the display
 * name.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * Goalwin
 */
public class Goalwin extends OnGameNetwork {

    public Goalwin() {
        super("Goalwin", "R0CA", "todo", PokerRoomClient.of("Goalwin", "Goalwin", PokerNetwork.ONGAME));
    }

}
