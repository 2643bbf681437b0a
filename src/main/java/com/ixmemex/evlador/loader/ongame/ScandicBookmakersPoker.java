/*
 * Declares Scandic Bookmakers Poker for OnGame with one client built from lowercase scandicpoker
 * and ScandicBookmakers, neither matching the display name.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * Scandic Bookmakers Poker
 */
public class ScandicBookmakersPoker extends OnGameNetwork {

    public ScandicBookmakersPoker() {
        super("Scandic Bookmakers Poker", "U6CA", "todo", PokerRoomClient.of("scandicpoker", "ScandicBookmakers", PokerNetwork.ONGAME));
    }

}
