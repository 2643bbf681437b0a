/*
 * Declares PAFSpadePoker for OnGame, with the display name and both client arguments written
 * identically in capitals.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * PafSpadePoker
 */
public class PafSpadePoker extends OnGameNetwork {

    public PafSpadePoker() {
        super("PAFSpadePoker", "Z8CA", "todo", PokerRoomClient.of("PAFSpadePoker", "PAFSpadePoker", PokerNetwork.ONGAME));
    }

}
