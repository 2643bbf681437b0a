/*
 * Defines the Unibet Poker room on OnGame, whose site code 3ACB names its preferences folder, with
 * one client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class UnibetPoker extends OnGameSite {
    public UnibetPoker() {
        super("Unibet Poker", "3ACB", "todo", RoomClient.create("UnibetPOKER", "Unibet.fr", PokerNetwork.ONGAME));
    }
}
