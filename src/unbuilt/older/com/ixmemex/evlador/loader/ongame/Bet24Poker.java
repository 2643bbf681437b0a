/*
 * Defines the Bet24Poker room on OnGame; site code V1CA names its preferences folder, and it has
 * one client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.RoomClient;
import com.evlador.parser.model.PokerNetwork;

public class Bet24Poker extends OnGameSite {
    public Bet24Poker() {
        super("Bet24Poker", "V1CA", "todo", RoomClient.create("Bet24Poker", "Bet24", PokerNetwork.ONGAME));
    }
}
