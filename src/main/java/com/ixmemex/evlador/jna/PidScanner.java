package com.ixmemex.evlador.jna;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.process.ProcessMonitor;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class PidScanner {
    private static final PidScanner INSTANCE = new PidScanner();

    private final Map<Long, PokerRoomClient> processIdMap = new HashMap<Long, PokerRoomClient>();
    /**
     * Epoch start makes the very first call always rescan.
     */
    private DateTime lastScan = new DateTime(0L);

    private PidScanner() { }

    public static PidScanner getInstance() {
        return INSTANCE;
    }

    /**
     * Results are cached: every call within 10 seconds of the last scan reuses the previous map.
     */
    public synchronized ProcessIdToPokerRoomClientMap getProcessIdToPokerRoomClientMap() {
        // Rescan at most every 10 seconds
        if (this.lastScan.plusSeconds(10).isBeforeNow()) {
            Set<PokerRoomClient> allClients = PokerRoomInfo.getAllClients();
            Map<Long, PokerRoomClient> map = ProcessMonitor.getInstance().matchRooms(allClients);
            // Cleared and refilled under the method lock, so callers never see a half-built map.
            this.processIdMap.clear();
            this.processIdMap.putAll(map);
            this.lastScan = new DateTime();
        }
        // Each caller gets an immutable snapshot that later rescans cannot change.
        return new ProcessIdToPokerRoomClientMap(ImmutableMap.copyOf(processIdMap));
    }
}
