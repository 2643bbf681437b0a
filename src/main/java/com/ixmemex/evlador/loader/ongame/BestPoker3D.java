package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * Bestpoker3D
 */
public class BestPoker3D extends OnGameNetwork {

    public BestPoker3D() {
        // The second argument, "U0CC", is the settings folder for preferences.properties.
        super("Best Poker 3D", "U0CC", "todo", PokerRoomClient.of("Bestpoker3DClient", "BestPokerAvatar", PokerNetwork.ONGAME));
    }

}
