/*
 * Declares Unibet Poker for OnGame with one client built from UnibetPOKER and Unibet.fr, neither
 * equal to the display name.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * Unibet Poker
 */
public class UnibetPoker extends OnGameNetwork {

    public UnibetPoker() {
        super("Unibet Poker", "3ACB", "todo", PokerRoomClient.of("UnibetPOKER", "Unibet.fr", PokerNetwork.ONGAME));
    }

}
