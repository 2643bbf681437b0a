/*
 * Holds one global key, readable from any thread, for the screen the shared host was last told to
 * show. A null key means no screen is recorded.
 */
package com.ixmemex.evlador;

/**
 * What the shared web screen host shows: the key of the screen it was last told to show. A reset
 * makes the host show the screen again on the next request, as after a refresh.
 */
public final class ScreenHostState {

    /**
     * Volatile, so a key set on one thread is visible to the next read on another thread.
     */
    private static volatile String shownKey;

    private ScreenHostState() {
    }

    public static String getShownKey() {
        return shownKey;
    }

    public static void setShownKey(String key) {
        shownKey = key;
    }

    public static void reset() {
        shownKey = null;
    }
}
