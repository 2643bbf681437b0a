/*
 * Forwards each static call unchanged to the class of the same name in the timesync package, so
 * both entries share one offset and one sync state.
 */
package com.ixmemex.evlador.time;

/**
 * The newer callers' entry to the clock check of {@link com.ixmemex.evlador.timesync.TimeSync}:
 * how far this computer's clock is off, as an NTP server tells.
 */
public final class TimeSync {

    private TimeSync() {
    }

    public static void sync() {
        com.ixmemex.evlador.timesync.TimeSync.syncTime();
    }

    public static boolean isSynced() {
        return com.ixmemex.evlador.timesync.TimeSync.isSynced();
    }

    public static long getOffset() {
        return com.ixmemex.evlador.timesync.TimeSync.getOffset();
    }
}
