/*
 * Supplies poker process data by delegating to shared singletons: the PID-to-client map comes from
 * the PidScanner instance and the client set from PokerRoomInfo. Nothing is cached here, so each
 * call reads their current state.
 */
package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.jna.PidScanner;
import com.ixmemex.evlador.jna.ProcessIdToPokerRoomClientMap;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;

import java.util.Set;

/** Production source backed by the PidScanner and PokerRoomInfo. */
public final class PokerRoomSource implements PokerProcessSource {

    @Override
    public ProcessIdToPokerRoomClientMap getProcessIdMap() {
        return PidScanner.getInstance().getProcessIdToPokerRoomClientMap();
    }

    @Override
    public Set<PokerRoomClient> getPokerRoomClients() {
        return PokerRoomInfo.getAllClients();
    }
}
