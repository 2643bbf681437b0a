/*
 * Defines the Goalwin room on OnGame, with site code R0CA naming its preferences folder, and one
 * client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class Goalwin extends OnGameSite {
    public Goalwin() {
        super("Goalwin", "R0CA", "todo", RoomClient.create("Goalwin", "Goalwin", PokerNetwork.ONGAME));
    }
}
