/*
 * Defines the Betsafe.dk room on OnGame, with site code S4CA and one client built from its name.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BetsafeDk extends OnGameSite {
    public BetsafeDk() {
        super("Betsafe.dk", "S4CA", "todo", RoomClient.createSimple("Betsafe.dk", PokerNetwork.ONGAME));
    }
}
