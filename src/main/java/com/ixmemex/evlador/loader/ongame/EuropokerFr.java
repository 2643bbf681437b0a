/*
 * Declares Europoker.fr for OnGame, using the same string for its display name and both arguments
 * of its one client.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * Europoker
 */
public class EuropokerFr extends OnGameNetwork {

    public EuropokerFr() {
        super("Europoker.fr", "8ACB", "todo", PokerRoomClient.of("Europoker.fr", "Europoker.fr", PokerNetwork.ONGAME));
    }

}
