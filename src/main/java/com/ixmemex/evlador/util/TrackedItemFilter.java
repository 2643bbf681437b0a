/*
 * Treats a client as launched when ProcessMonitor's matchRooms returns a non-empty map for a set
 * holding only that client.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.process.ProcessMonitor;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

class TrackedItemFilter extends ClientLaunchDetector {
    @Override
    public boolean isClientLaunched(PokerRoomClient trackedItem) {
        Set<PokerRoomClient> one = Collections.singleton(trackedItem);
        Map<Long, PokerRoomClient> two = ProcessMonitor.getInstance().matchRooms(one);
        // Any entry counts; the matched keys and values are not inspected.
        return !two.isEmpty();
    }
}
