/*
 * Declares PokerIdol for OnGame with a single client whose two arguments both repeat the display
 * name.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * PokerIdol
 */
public class PokerIdol extends OnGameNetwork {

    public PokerIdol() {
        super("PokerIdol", "S5CA", "todo", PokerRoomClient.of("PokerIdol", "PokerIdol", PokerNetwork.ONGAME));
    }

}
