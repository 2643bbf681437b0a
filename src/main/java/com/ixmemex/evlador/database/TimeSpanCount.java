/*
 * Immutable value pairing a start and an end, both longs, with an int count; it only stores the
 * three values and returns them.
 */
package com.ixmemex.evlador.database;

public class TimeSpanCount {

    private final long start;
    private final long end;
    private final int count;

    public TimeSpanCount(long start, long end, int count) {
        this.start = start;
        this.end = end;
        this.count = count;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getCount() {
        return count;
    }

}
