/*
 * Defines the PokerIdol room on OnGame, whose site code S5CA names its preferences folder, with
 * one client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PokerIdol extends OnGameSite {
    public PokerIdol() {
        super("PokerIdol", "S5CA", "todo", RoomClient.create("PokerIdol", "PokerIdol", PokerNetwork.ONGAME));
    }
}
