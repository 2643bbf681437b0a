package com.ixmemex.evlador.jna;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.google.common.collect.ImmutableMap;

/**
 * Read-only view of process id to poker room client; get returns null for an unknown id.
 */
public class ProcessIdToPokerRoomClientMap {
    private final ImmutableMap<Long, PokerRoomClient> map;

    public ProcessIdToPokerRoomClientMap(ImmutableMap<Long, PokerRoomClient> map) {
        this.map = map;
    }

    public PokerRoomClient get(long processId) {
        return map.get(processId);
    }

    public boolean containsValue(PokerRoomClient client) {
        return map.containsValue(client);
    }

    public ImmutableMap<Long, PokerRoomClient> getMap() {
        return map;
    }

}
