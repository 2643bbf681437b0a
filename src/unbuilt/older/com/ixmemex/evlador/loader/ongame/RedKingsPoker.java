/*
 * Defines the RedKingsPoker room on OnGame, whose site code V9CC names its preferences folder,
 * with one client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class RedKingsPoker extends OnGameSite {
    public RedKingsPoker() {
        super("RedKingsPoker", "V9CC", "todo", RoomClient.create("RedKingsPoker", "RedKings", PokerNetwork.ONGAME));
    }
}
