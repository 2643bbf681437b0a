/*
 * Wraps a calendar date so it can be ordered and printed. toString uses ISO year-month-day form,
 * and compareTo defers to the LocalDate ordering after casting its argument to GameDate.
 */
package com.ixmemex.evlador.model;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.jetbrains.annotations.NotNull;

public class GameDate implements Comparable {

    private final LocalDate date;

    private static final DateTimeFormatter isoDateFormatter = ISODateTimeFormat.yearMonthDay();

    public GameDate(final LocalDate date) {
        this.date = date;
    }

    public LocalDate getDate() {
        return date;
    }

    @Override
    public String toString() {
        return date.toString(isoDateFormatter);
    }

    /**
     * Sorts earlier dates first, following LocalDate ordering.
     */
    public int compareDates(@NotNull final GameDate gameDate) {
        return date.compareTo(gameDate.getDate());
    }

    @Override
    public int compareTo(@NotNull final Object o) {
        return compareDates((GameDate) o);
    }
}
