/*
 * Declares Joka Poker for OnGame, but its client uses Joka.it for both arguments rather than the
 * display name.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * Joka Poker
 */
public class JokaPoker extends OnGameNetwork {

    public JokaPoker() {
        super("Joka Poker", "7FCA", "todo", PokerRoomClient.of("Joka.it", "Joka.it", PokerNetwork.ONGAME));
    }

}
