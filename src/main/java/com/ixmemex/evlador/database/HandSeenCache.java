package com.ixmemex.evlador.database;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * Bounded cache of {@link HandKey}s that have already been seen.
 */
public final class HandSeenCache {

    private HandSeenCache() {
    }

    /** Max {@link HandKey}s remembered. */
    private static final int MAX_SIZE = 50_000;

    /**
     * Entries beyond 50,000 are evicted, so contains may return false for a key marked earlier.
     */
    private static final Cache<HandKey, Boolean> seenCache = CacheBuilder.newBuilder()
            .maximumSize(MAX_SIZE)
            .build();

    public static boolean contains(HandKey handKey) {
        return seenCache.getIfPresent(handKey) != null;
    }

    /**
     * Only classes in this package can mark keys as seen.
     */
    static void markSeen(HandKey handKey) {
        seenCache.put(handKey, Boolean.TRUE);
    }

    /**
     * Clears the cache.
     */
    public static void clear() {
        seenCache.invalidateAll();
    }
}
