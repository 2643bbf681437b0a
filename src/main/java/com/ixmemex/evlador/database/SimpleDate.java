/*
 * Holds a Joda LocalDate that prints as year-month-day via the ISO formatter and orders
 * chronologically through LocalDate.compareTo.
 */
package com.ixmemex.evlador.database;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class SimpleDate implements Comparable {
    private static final DateTimeFormatter FORMATTER = ISODateTimeFormat.yearMonthDay();

    private final LocalDate date;

    public SimpleDate(LocalDate date) {
        this.date = date;
    }

    public LocalDate getDate() {
        return date;
    }

    @Override
    public String toString() {
        return date.toString(FORMATTER);
    }

    public int compareDate(@NotNull SimpleDate that) {
        return date.compareTo(that.getDate());
    }

    /**
     * The raw Comparable signature casts its argument, so comparing with a non-SimpleDate throws
     * ClassCastException.
     */
    @Override
    public int compareTo(@NotNull Object that) { return compareDate((SimpleDate) that); }
}
