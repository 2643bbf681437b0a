/*
 * Caches which process ids belong to known room clients, rescanning at most every ten seconds and
 * handing out immutable snapshots.
 */
package com.ixmemex.evlador.jna;

import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.RoomClient;
import com.ixmemex.evlador.process.ProcessTracker;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class PidScanner {

    private static final PidScanner INSTANCE = new PidScanner();

    private final Map<Long, RoomClient> processIdMap = new HashMap<Long, RoomClient>();
    /**
     * Starts at the epoch so that the first call always scans.
     */
    private DateTime lastScan = new DateTime(0);

    private PidScanner() {
    }

    public static PidScanner getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two callers cannot scan at once or read the map while it is being refilled.
     */
    public synchronized ProcessIdToPokerRoomClientMap getProcessIdToPokerRoomClientMap() {
        if (lastScan.plusSeconds(10).isBeforeNow()) {
            final Set<RoomClient> pokerRoomClients = PokerRoomInfo.getAllClients();
            final Map<Long, RoomClient> map = ProcessTracker.getPokerNetwork().findProcesses(pokerRoomClients);
            processIdMap.clear();
            processIdMap.putAll(map);
            lastScan = new DateTime();
        }
        // Returns a copy so that a later clear and refill does not change maps already handed out.
        return new ProcessIdToPokerRoomClientMap(ImmutableMap.copyOf(processIdMap));
    }
}
