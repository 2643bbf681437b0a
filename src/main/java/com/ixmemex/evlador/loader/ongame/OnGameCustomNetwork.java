/*
 * Concrete OnGameNetwork built from a caller-supplied display name, settings folder, code and
 * client formats, and it adds no behaviour.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.loader.PokerRoomClient;

public final class OnGameCustomNetwork extends OnGameNetwork {

    public OnGameCustomNetwork(String displayName, String clientFolder, String code, PokerRoomClient... formats) {
        super(displayName, clientFolder, code, formats);
    }
}
