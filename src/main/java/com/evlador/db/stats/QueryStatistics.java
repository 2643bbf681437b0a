/*
 * Keeps one process-wide table of timings keyed by statement text; each recorded run adds to a
 * count and to a nanosecond total.
 */
package com.evlador.db.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

/**
 * Counts the runs and the time taken of each normalised statement.
 */
public final class QueryStatistics {

    private static final QueryStatistics INSTANCE = new QueryStatistics();

    private final Map<String, LongAdder[]> statistics = new ConcurrentHashMap<>();

    private QueryStatistics() {
    }

    public static QueryStatistics getInstance() {
        return INSTANCE;
    }

    public void record(String key, long nanos) {
        // computeIfAbsent creates the pair once per key. Slot 0 counts runs and slot 1 sums
        // nanoseconds, and LongAdder lets concurrent callers add without locking.
        LongAdder[] counters = statistics.computeIfAbsent(key, k -> new LongAdder[]{new LongAdder(), new LongAdder()});
        counters[0].increment();
        counters[1].add(nanos);
    }
}
