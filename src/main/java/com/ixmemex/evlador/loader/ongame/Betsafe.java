/*
 * Defines the Betsafe room on OnGame, whose site code R5CA names its preferences folder, with one
 * client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class Betsafe extends OnGameSite {
    public Betsafe() {
        super("Betsafe", "R5CA", "todo", PokerRoomClient.of("BetsafePokerRed", "Betsafe", PokerNetwork.ONGAME));
    }
}
