/*
 * Declares PlayboyPoker for OnGame with a single client whose two arguments both repeat the
 * display name exactly.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * PlayboyPoker
 */
public class PlayboyPoker extends OnGameNetwork {

    public PlayboyPoker() {
        super("PlayboyPoker", "P8CA", "todo", PokerRoomClient.of("PlayboyPoker", "PlayboyPoker", PokerNetwork.ONGAME));
    }

}
