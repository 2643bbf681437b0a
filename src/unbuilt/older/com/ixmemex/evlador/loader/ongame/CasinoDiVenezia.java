/*
 * Defines the CasinoDiVenezia room on OnGame, with site code 2ACA naming its preferences folder,
 * and one client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class CasinoDiVenezia extends OnGameSite {
    public CasinoDiVenezia() {
        super("CasinoDiVenezia", "2ACA", "todo", RoomClient.create("CasinoDiVenezia", "CasinoDiVenezia", PokerNetwork.ONGAME));
    }
}
