/*
 * Defines the Best Poker room on OnGame, with site code U0CD naming its preferences folder and one
 * client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BestPoker extends OnGameSite {
    public BestPoker() {
        super("Best Poker", "U0CD", "todo", PokerRoomClient.of("BestPokerClassic", "BestpokerClient", PokerNetwork.ONGAME));
    }
}
