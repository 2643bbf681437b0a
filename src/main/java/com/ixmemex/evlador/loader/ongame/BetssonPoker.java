/*
 * Declares Betsson Poker by Ongame for OnGame, repeating that same full string as the display name
 * and both client arguments.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * Betsson Poker
 */
public class BetssonPoker extends OnGameNetwork {

    public BetssonPoker() {
        super("Betsson Poker by Ongame", "P7CA", "todo", PokerRoomClient.of("Betsson Poker by Ongame", "Betsson Poker by Ongame", PokerNetwork.ONGAME));
    }

}
