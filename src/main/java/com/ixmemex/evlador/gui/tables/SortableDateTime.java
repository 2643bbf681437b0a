/*
 * Wraps a Joda DateTime as a Comparable table value, ordering wrappers by their times.
 */
package com.ixmemex.evlador.gui.tables;

import org.joda.time.DateTime;
import org.jetbrains.annotations.NotNull;

public class SortableDateTime implements Comparable {

    private final DateTime time;

    private SortableDateTime(DateTime time) {
        this.time = time;
    }

    public static SortableDateTime of(DateTime time) {
        return new SortableDateTime(time);
    }

    public int compareWith(@NotNull SortableDateTime o) {
        return time.compareTo(o.getTime());
    }

    public DateTime getTime() {
        return time;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Comparing with anything other than a SortableDateTime fails the cast.
        return this.compareWith((SortableDateTime) o);
    }
}
