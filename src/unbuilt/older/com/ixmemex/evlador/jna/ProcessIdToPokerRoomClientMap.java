/*
 * Read-only lookup from process id to room client over an immutable map, as returned by
 * PidScanner.
 */
package com.ixmemex.evlador.jna;

import com.ixmemex.evlador.loader.RoomClient;
import com.google.common.collect.ImmutableMap;

public class ProcessIdToPokerRoomClientMap {

    private final ImmutableMap<Long, RoomClient> map;

    public ProcessIdToPokerRoomClientMap(ImmutableMap<Long, RoomClient> map) {
        this.map = map;
    }

    /**
     * The long is boxed to a Long key, and an unknown id yields null.
     */
    public RoomClient get(long processId) {
        return map.get(processId);
    }

    public boolean containsValue(RoomClient roomClient) {
        return map.containsValue(roomClient);
    }

    public ImmutableMap<Long, RoomClient> getMap() {
        return map;
    }

}
