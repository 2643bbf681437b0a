/*
 * Declares HeroBet for OnGame with a single client whose two arguments both repeat the display
 * name.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * HeroBet
 */
public class HeroBet extends OnGameNetwork {

    public HeroBet() {
        super("HeroBet", "5FCA", "todo", PokerRoomClient.of("HeroBet", "HeroBet", PokerNetwork.ONGAME));
    }

}
