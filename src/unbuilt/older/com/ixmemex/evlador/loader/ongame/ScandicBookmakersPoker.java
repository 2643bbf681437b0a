/*
 * Defines the Scandic Bookmakers Poker room on OnGame, whose site code U6CA names its preferences
 * folder, with one client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class ScandicBookmakersPoker extends OnGameSite {
    public ScandicBookmakersPoker() {
        super("Scandic Bookmakers Poker", "U6CA", "todo", RoomClient.create("scandicpoker", "ScandicBookmakers", PokerNetwork.ONGAME));
    }
}
