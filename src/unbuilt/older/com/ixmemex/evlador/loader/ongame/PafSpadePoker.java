/*
 * Defines the PAFSpadePoker room on OnGame, with site code Z8CA naming its preferences folder, and
 * one client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PafSpadePoker extends OnGameSite {
    public PafSpadePoker() {
        super("PAFSpadePoker", "Z8CA", "todo", RoomClient.create("PAFSpadePoker", "PAFSpadePoker", PokerNetwork.ONGAME));
    }
}
