package com.ixmemex.evlador.gui;

/**
 * Thread-safe reference counter of modal locks: the main window stays locked while any is held.
 * Each acquire() returns a unique Lock; release() is idempotent per token.
 */
public final class ModalLockManager {
    /**
     * Only changed under the instance lock. A token that is never released keeps the count above
     * zero.
     */
    private int count;

    public static final class Lock {
        private boolean released;
        private Lock() {}
    }

    public synchronized Lock acquire() {
        count++;
        return new Lock();
    }

    /** Returns true when the count reaches zero (caller should perform cleanup). */
    public synchronized boolean release(Lock token) {
        // Null or already-released tokens are ignored, so a double release cannot drop the count
        // twice.
        if (token == null || token.released) return false;
        token.released = true;
        count--;
        return count == 0;
    }

    public synchronized int getCount() {
        return count;
    }
}
