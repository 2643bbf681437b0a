/*
 * Declares CasinoDiVenezia for OnGame, using the same string for the display name and both
 * arguments of its single client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * CasinoDiVenezia
 */
public class CasinoDiVenezia extends OnGameNetwork {

    public CasinoDiVenezia() {
        super("CasinoDiVenezia", "2ACA", "todo", PokerRoomClient.of("CasinoDiVenezia", "CasinoDiVenezia", PokerNetwork.ONGAME));
    }

}
