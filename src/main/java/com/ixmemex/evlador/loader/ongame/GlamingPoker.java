/*
 * Declares GlamingPoker for OnGame, using one identical string for the display name and both
 * arguments of its client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * GlamingPoker
 */
public class GlamingPoker extends OnGameNetwork {

    public GlamingPoker() {
        super("GlamingPoker", "0ECA", "todo", PokerRoomClient.of("GlamingPoker", "GlamingPoker", PokerNetwork.ONGAME));
    }

}
