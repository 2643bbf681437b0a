/*
 * Restricts rows to an inclusive span of day ids, written to JSON as a two-element start and end
 * array and to SQL as two bounds on f.dayid. Equality compares both ends; getDays builds a new
 * array on each call, so callers can't change the filter through it.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.filter.sql.Criteria;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import org.jetbrains.annotations.NotNull;

public final class DaySpanFilter extends Criterion<int[]> implements FilterMarker {
    private final int startDay;
    private final int endDay;

    public DaySpanFilter(int startDay, int endDay) {
        this.startDay = startDay;
        this.endDay = endDay;
    }

    @Override
    String jsonKey() {
        return "daySpan";
    }

    @Override
    JsonElement toJson() {
        JsonArray array = new JsonArray();
        array.add(startDay);
        array.add(endDay);
        return array;
    }

    @Override
    @NotNull
    SqlClause toSql() {
        return Criteria.allOfArray(" AND ", false,
                Criteria.compare("f.dayid", ">=", startDay, true),
                Criteria.compare("f.dayid", "<=", endDay, true));
    }

    public int[] getDays() {
        return new int[]{startDay, endDay};
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof DaySpanFilter other) && (startDay == other.startDay && endDay == other.endDay);
    }

    @Override
    public int hashCode() {
        // Example: days 5 and 7 hash to 31*5+7 = 162; equal filters share a hash because both
        // methods use the same two fields.
        return 31 * startDay + endDay;
    }

    @Override
    public Object getValue() {
        return getDays();
    }
}
