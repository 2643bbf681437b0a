/*
 * Looks up a stored player's id by network and name by passing both straight to PlayerQueries.
 */
package com.ixmemex.evlador.database.players;

import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.evlador.parser.model.PokerNetwork;

/**
 * Finds a stored player's id.
 */
public final class PlayerIdLookup {

    private PlayerIdLookup() {
    }

    /** The id of the player with this name at the network; see {@link PlayerQueries#findPlayerId}. */
    public static int findPlayerId(PokerNetwork network, String playerName) {
        // A missing player gets whatever result PlayerQueries.findPlayerId gives for it.
        return PlayerQueries.findPlayerId(network, playerName);
    }
}
