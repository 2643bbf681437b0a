/*
 * Supplies the process-to-client map straight from the PidScanner singleton, fetched anew on every
 * call.
 */
package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.jna.PidScanner;
import com.ixmemex.evlador.jna.ProcessIdToPokerRoomClientMap;

/**
 * The running poker clients as the {@link PidScanner} last found them.
 */
public class DefaultClientMapSource implements ClientMapSource {

    @Override
    public ProcessIdToPokerRoomClientMap getClientMap() {
        return PidScanner.getInstance().getProcessIdToPokerRoomClientMap();
    }
}
