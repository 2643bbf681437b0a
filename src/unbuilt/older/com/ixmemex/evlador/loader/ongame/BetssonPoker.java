/*
 * Defines the Betsson Poker by Ongame room, with site code P7CA naming its preferences folder, and
 * one client whose two arguments are the same.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BetssonPoker extends OnGameSite {
    public BetssonPoker() {
        super("Betsson Poker by Ongame", "P7CA", "todo", RoomClient.create("Betsson Poker by Ongame", "Betsson Poker by Ongame", PokerNetwork.ONGAME));
    }
}
