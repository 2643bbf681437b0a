/*
 * Defines the Poker.gr room on OnGame, with site code W9CA naming its preferences folder, and one
 * client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PokerGr extends OnGameSite {
    public PokerGr() {
        super("Poker.gr", "W9CA", "todo", RoomClient.create("Poker.gr", "Poker.gr", PokerNetwork.ONGAME));
    }
}
