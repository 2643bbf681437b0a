/*
 * Defines the HeroBet room on OnGame, with site code 5FCA naming its preferences folder, and one
 * client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class HeroBet extends OnGameSite {
    public HeroBet() {
        super("HeroBet", "5FCA", "todo", RoomClient.create("HeroBet", "HeroBet", PokerNetwork.ONGAME));
    }
}
