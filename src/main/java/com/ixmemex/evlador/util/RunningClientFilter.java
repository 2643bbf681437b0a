/*
 * Treats a client as running when it appears as a value in PidScanner's current map from process
 * id to client.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.jna.PidScanner;
import com.ixmemex.evlador.loader.PokerRoomClient;

class RunningClientFilter extends PlatformClientChecker {

    @Override
    public boolean isClientRunning(PokerRoomClient client) {
        return PidScanner.getInstance().getProcessIdToPokerRoomClientMap().containsValue(client);
    }
}
