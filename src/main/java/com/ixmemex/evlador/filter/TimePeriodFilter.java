/*
 * Abstract base for filters that match hands whose per-period column, named by
 * TimePeriod.getDatabaseColumn and prefixed with f., equals a given count, through equalToFlagged.
 * toJson returns null here, and no fromJson is defined. Equality requires the same concrete class,
 * period and count.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.model.TimePeriod;
import com.google.gson.JsonElement;

import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public abstract class TimePeriodFilter extends Criterion {

    public static final String TYPE = "timePeriod";

    private final TimePeriod period;
    private final int count;

    public TimePeriodFilter(TimePeriod period, int count) {
        // A null period fails here with NullPointerException, not later in toSql or hashCode.
        this.period = Objects.requireNonNull(period);
        this.count = count;
    }

    @Override
    String jsonKey() {
        return TYPE;
    }

    @Override
    JsonElement toJson() {
        return null;
    }

    @Override
    @NotNull
    SqlClause toSql() {
        // A period whose column is x with count 2 becomes equalToFlagged("f.x", 2).
        return com.ixmemex.evlador.filter.sql.Criteria.equalToFlagged("f." + period.getDatabaseColumn(), count);
    }

    public Integer getCount() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means two different subclasses with the same period and count are
        // never equal.
        if (o == null || getClass() != o.getClass()) return false;
        TimePeriodFilter that = (TimePeriodFilter) o;
        if (count != that.count) return false;
        if (period != that.period) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = period.hashCode();
        // Standard 31-multiplier mix, consistent with equals, which compares exactly period and
        // count.
        result = 31 * result + count;
        return result;
    }

    @Override
    public Object getValue() {
        return getCount();
    }
}
