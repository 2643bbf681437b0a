/*
 * Defines the HeyPoker room on OnGame, with site code V4CA naming its preferences folder, and one
 * client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class HeyPoker extends OnGameSite {
    public HeyPoker() {
        super("HeyPoker", "V4CA", "todo", RoomClient.create("HeyPoker", "HeyPoker", PokerNetwork.ONGAME));
    }
}
