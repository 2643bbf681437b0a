/*
 * Declares RedKingsPoker for OnGame with one client built from RedKingsPoker and the shorter
 * RedKings.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * RedKingsPoker
 */
public class RedKingsPoker extends OnGameNetwork {

    public RedKingsPoker() {
        super("RedKingsPoker", "V9CC", "todo", PokerRoomClient.of("RedKingsPoker", "RedKings", PokerNetwork.ONGAME));
    }

}
