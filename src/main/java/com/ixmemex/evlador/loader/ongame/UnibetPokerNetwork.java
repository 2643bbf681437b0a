/*
 * Fixed OnGameNetwork configuration with a preset display name, settings folder and code, and a
 * single client format.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class UnibetPokerNetwork extends OnGameNetwork {

    public UnibetPokerNetwork() {
        super("Unibet Poker", "3ACB", "todo", PokerRoomClient.of("UnibetPOKER", "Unibet.fr", PokerNetwork.ONGAME));
    }
}
