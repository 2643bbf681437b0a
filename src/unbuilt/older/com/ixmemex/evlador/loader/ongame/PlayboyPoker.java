/*
 * Defines the PlayboyPoker room on OnGame, whose site code P8CA names its preferences folder, with
 * one client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PlayboyPoker extends OnGameSite {
    public PlayboyPoker() {
        super("PlayboyPoker", "P8CA", "todo", RoomClient.create("PlayboyPoker", "PlayboyPoker", PokerNetwork.ONGAME));
    }
}
