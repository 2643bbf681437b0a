/*
 * Defines the Joka Poker room on OnGame with site code 7FCA and one client whose arguments are
 * both Joka.it.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class JokaPoker extends OnGameSite {
    public JokaPoker() {
        super("Joka Poker", "7FCA", "todo", RoomClient.create("Joka.it", "Joka.it", PokerNetwork.ONGAME));
    }
}
