/*
 * Defines the GlamingPoker room on OnGame, whose site code 0ECA names its preferences folder, with
 * one client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class GlamingPoker extends OnGameSite {
    public GlamingPoker() {
        super("GlamingPoker", "0ECA", "todo", RoomClient.create("GlamingPoker", "GlamingPoker", PokerNetwork.ONGAME));
    }
}
