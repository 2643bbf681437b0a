/*
 * Turns a window of minutes into a lower bound on f.starttime measured back from a clock, and
 * stores only the minute count in JSON. The clock is read each time toSql runs, so the same
 * criterion yields a later cutoff on each call.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.sql.Timestamp;
import java.util.function.LongSupplier;
import org.jetbrains.annotations.NotNull;

/**
 * Filters hands to those started within the last N minutes.
 *
 * <p>The label is returned by {@code toString()}; it does not participate
 * in equality or serialization.</p>
 */
public final class RecentCriterion extends Criterion<Integer> {

    public final static String TYPE_KEY = "recent";

    private final int minutes;
    private final String label;
    private final LongSupplier clock;

    public RecentCriterion(int minutes, String label) {
        this(minutes, label, System::currentTimeMillis);
    }

    /**
     * Accepts any LongSupplier of epoch milliseconds as the time source; the public constructor
     * passes System.currentTimeMillis.
     */
    RecentCriterion(int minutes, String label, LongSupplier clock) {
        this.minutes = minutes;
        this.label = label;
        this.clock = clock;
    }

    @Override
    String jsonKey() {
        return TYPE_KEY;
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(minutes);
    }

    @Override
    @NotNull
    SqlClause toSql() {
        // The long cast keeps the product from overflowing int: 30 minutes gives 1,800,000 ms to
        // subtract, while anything above 35,791 minutes would exceed Integer.MAX_VALUE if
        // multiplied as an int.
        long cutoff = clock.getAsLong() - ((long) minutes) * 60_000L;
        return Criteria.compare("f.starttime", ">=", new Timestamp(cutoff), true);
    }

    public Integer getMinutes() {
        return minutes;
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecentCriterion other && minutes == other.minutes;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(minutes);
    }

    @Override
    public Object getValue() {
        return getMinutes();
    }

}
