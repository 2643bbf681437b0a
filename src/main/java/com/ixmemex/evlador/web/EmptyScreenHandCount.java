package com.ixmemex.evlador.web;

import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.services.DatabaseQueryService;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.evlador.parser.logger.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

/**
 * Counts the hands in the database in the background to tell whether the empty screen is
 * shown. The answer is cached; a new count starts at most every ten seconds.
 */
final class EmptyScreenHandCount {

    /**
     * Ten seconds, measured from when a count starts rather than when it finishes.
     */
    static final long CACHE_TTL_MS = 10_000L;

    private static volatile Boolean cachedEmpty;
    private static volatile long lastCheckMillis;
    private static volatile boolean refreshing;
    private static final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    private EmptyScreenHandCount() {
    }

    /**
     * The cached answer; starts a new count if the last one is older than the cache time.
     * {@code false} while no count has finished.
     */
    static boolean isEmptyScreen() {
        refreshAsync();
        // A null cache, before any finished count or after setCached(null), reads as "not empty".
        return Boolean.TRUE.equals(cachedEmpty);
    }

    /**
     * Sets the answer from outside. A non-null answer is kept without counting again; null
     * lets the next call count.
     */
    static void setCached(final Boolean emptyScreen) {
        cachedEmpty = emptyScreen;
        // Far in the future, so a set answer never expires.
        lastCheckMillis = emptyScreen == null ? 0L : 4611686018427387903L;
    }

    /**
     * Registers a listener that runs when a count changes the answer.
     */
    static void addListener(final Runnable changeHandler) {
        listeners.add(changeHandler);
    }

    /**
     * Drops the cache time and counts again.
     */
    static void invalidate() {
        lastCheckMillis = 0;
        refreshAsync();
    }

    private static void refreshAsync() {
        // The refreshing flag and the timestamp are separate volatiles, not one atomic update, so
        // two threads arriving together may both start a count.
        if (refreshing || System.currentTimeMillis() - lastCheckMillis < CACHE_TTL_MS) {
            return;
        }

        refreshing = true;
        // The timestamp is set when the count starts, so a slow count cannot be started again
        // within the cache time.
        lastCheckMillis = System.currentTimeMillis();

        try {
            new DatabaseQueryRunner<>(
                new FutureTask<>(EmptyScreenHandCount::countHands),
                isEmptyScreen -> {
                    // This is cleared first so that a failed count still allows the next one.
                    refreshing = false;

                    if (isEmptyScreen != null) {
                        final Boolean previous = cachedEmpty;
                        cachedEmpty = isEmptyScreen;

                        // Listeners run only when the answer changes, including the first known
                        // answer after null.
                        if (!isEmptyScreen.equals(previous)) {
                            listeners.forEach(Runnable::run);
                        }
                    }

                    return null;
                }).execute(DatabaseTaskPriority.LOW);
        } catch (final RuntimeException e) {
            // The count could not be started; a later call tries again.
            refreshing = false;
            Log.info("Could not count hands for an empty screen: " + e);
        }
    }

    private static Boolean countHands() {
        try {
            // true means no hands, so the empty screen is shown.
            return DatabaseQueryService.getInstance().getHandCount() == 0;
        } catch (final RuntimeException e) {
            // null means "not known": the cached answer stays and a later call tries again.
            Log.info("Could not count hands for an empty screen: " + e);
            return null;
        }
    }
}
