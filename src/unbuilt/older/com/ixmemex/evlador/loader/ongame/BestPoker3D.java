/*
 * Defines the Best Poker 3D room on OnGame with site code U0CC, its preferences folder name, and
 * one client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BestPoker3D extends OnGameSite {
    public BestPoker3D() {
        super("Best Poker 3D", "U0CC", "todo", RoomClient.create("Bestpoker3DClient", "BestPokerAvatar", PokerNetwork.ONGAME));
    }
}
