/*
 * Declares HeyPoker for OnGame with a single client whose two arguments both repeat the display
 * name.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * HeyPoker
 */
public class HeyPoker extends OnGameNetwork {

    public HeyPoker() {
        super("HeyPoker", "V4CA", "todo", PokerRoomClient.of("HeyPoker", "HeyPoker", PokerNetwork.ONGAME));
    }

}
