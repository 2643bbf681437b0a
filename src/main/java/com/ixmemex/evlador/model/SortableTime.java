/*
 * Wraps a Joda DateTime so it can be sorted and exposed through DateTimeHolder. Ordering delegates
 * to DateTime.compareTo.
 */
package com.ixmemex.evlador.model;

import org.joda.time.DateTime;
import org.jetbrains.annotations.NotNull;

public class SortableTime implements Comparable, DateTimeHolder {

    public static SortableTime of(DateTime time) {
        return new SortableTime(time);
    }

    private final DateTime time;

    private SortableTime(DateTime time) {
        this.time = time;
    }

    /**
     * A null wrapped time on either side throws.
     */
    public int compareTime(@NotNull SortableTime dateTime) {
        return time.compareTo(dateTime.getTime());
    }

    public DateTime getTime() {
        return time;
    }

    @Override
    public DateTime getDateTime() {
        return time;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Any argument that is not a SortableTime throws ClassCastException.
        return compareTime((SortableTime) o);
    }
}
