/*
 * Builds a text key for a stored hand from the network id and the hand's id.
 */
package com.ixmemex.evlador.database.queries;

import com.evlador.parser.model.PokerNetwork;

/**
 * The key that names one stored hand across networks.
 */
public final class GameKeys {

    private GameKeys() {
    }

    /** The network id and the hand's database id, as in "2-1234". */
    public static String gameKey(PokerNetwork network, int gameId) {
        // The key is the network id and the game id joined by a hyphen, so the same game id at two
        // networks gives two keys.
        return network.getId() + "-" + gameId;
    }
}
