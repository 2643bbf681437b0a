package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.jna.ProcessIdToPokerRoomClientMap;
import com.ixmemex.evlador.loader.PokerRoomClient;

import java.util.Set;

/** Access to poker room processes. */
public interface PokerProcessSource {

    /** PID → matched poker room client mapping. */
    ProcessIdToPokerRoomClientMap getProcessIdMap();

    /** The set of all known poker room clients. */
    Set<PokerRoomClient> getPokerRoomClients();
}
