/*
 * Defines the Europoker.fr room on OnGame, whose site code 8ACB names its preferences folder, with
 * one client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class EuropokerFr extends OnGameSite {
    public EuropokerFr() {
        super("Europoker.fr", "8ACB", "todo", RoomClient.create("Europoker.fr", "Europoker.fr", PokerNetwork.ONGAME));
    }
}
