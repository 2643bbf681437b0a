/*
 * Declares Best Poker for OnGame with one client built from BestpokerClient and BestPokerClassic;
 * its display name differs from both strings.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * Bestpoker Classic
 */
public class BestPokerClassic extends OnGameNetwork {

    public BestPokerClassic() {
        super("Best Poker", "U0CD", "todo", PokerRoomClient.of("BestpokerClient", "BestPokerClassic", PokerNetwork.ONGAME));
    }

}
