package com.ixmemex.evlador.gui;

/**
 * Thread-safe reference counter using token-based acquire/release.
 * Each acquire() returns a unique Token; release() is idempotent per token.
 */
public final class ReferenceCounter {
    /**
     * Only changed under the instance lock. A token that is never released keeps the count above
     * zero.
     */
    private int count;

    public static final class Token {
        private boolean released;
        private Token() {}
    }

    public synchronized Token acquire() {
        count++;
        return new Token();
    }

    /** Returns true when the count reaches zero (caller should perform cleanup). */
    public synchronized boolean release(Token token) {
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
