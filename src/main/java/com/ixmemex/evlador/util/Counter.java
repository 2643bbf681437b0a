/*
 * Tallies an integer per key in a HashMap. Each key holds a mutable Count, so updates change the
 * stored object in place instead of putting a new value. Keys never seen read as zero.
 */
package com.ixmemex.evlador.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Counter<T extends Comparable> {
    private final Map<T, Count> counts;

    public Counter() {
        this.counts = new HashMap<T, Count>();
    }

    public void increment(T key) {
        if (counts.containsKey(key)) {
            counts.get(key).increment();
        } else {
            counts.put(key, new Count(1));
        }
    }

    /**
     * A new key starts at value, so add(k, 0) creates a key whose count is 0 and that still
     * appears in keys(). A negative value lowers the count.
     */
    public void add(T key, int value) {
        if (counts.containsKey(key)) {
            counts.get(key).add(value);
        } else {
            counts.put(key, new Count(value));
        }
    }

    /**
     * Returns the map's live key view, so keys added later show up in it.
     */
    public Set<T> keys() {
        return counts.keySet();
    }

    public int count(T key) {
        return counts.containsKey(key) ? counts.get(key).getCount() : 0;
    }

    private static class Count {
        private int count;

        private Count(int initialCount) {
            this.count = initialCount;
        }

        private void increment() {
            count++;
        }

        private void add(int value) {
            count += value;
        }

        public int getCount() {
            return count;
        }
    }
}
