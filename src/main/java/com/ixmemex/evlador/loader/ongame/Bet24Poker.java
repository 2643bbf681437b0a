/*
 * Declares Bet24Poker for OnGame with one client whose two strings are Bet24Poker and the shorter
 * Bet24.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * Bet24Poker
 */
public class Bet24Poker extends OnGameNetwork {

    public Bet24Poker() {
        super("Bet24Poker", "V1CA", "todo", PokerRoomClient.of("Bet24Poker", "Bet24", PokerNetwork.ONGAME));
    }

}
