/*
 * Wraps one DateRange as a filter that serializes to JSON as the range name and adds a SQL
 * condition with bound parameters. fromJson reverses toJson through DateRange.valueOf, which
 * throws on an unknown name.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.util.DateMath;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DateRangeFilter extends Filter {
    public static final String TYPE = "dateRange";

    private final DateRange dateRange;

    public DateRangeFilter(DateRange dateRange) {
        this.dateRange = dateRange;
    }

    @Override
    String getKey() {
        return TYPE;
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(dateRange.name());
    }

    static Filter<DateRange> fromJson(JsonElement jsonElement) {
        final DateRange dr = DateRange.valueOf(jsonElement.getAsString());
        return new DateRangeFilter(dr);
    }

    // the current session matches by session id, every other range by day ids
    @NotNull
    @Override
    String getSqlCondition() {
        if (dateRange.equals(DateRange.CURRENT_SESSION)) {
            return "f.sessionid=?";
        }
        else {
            return "f.dayid >= ? and f.dayid <= ?";
        }
    }

    /**
     * The number of parameters matches the condition's placeholders. CURRENT_SESSION gives one
     * session id; any other range gives two DateMath.dayNumber values for the interval's start and
     * end. The >= and <= tests include both end days.
     */
    @NotNull
    @Override
    List<Object> getSqlParams() {
        if (dateRange.equals(DateRange.CURRENT_SESSION)) {
            return listOf(SessionManager.getInstance().getSessionId());
        }
        else {
            final int lowerDayId = DateMath.dayNumber(dateRange.getInterval().getStart());
            final int upperDayId = DateMath.dayNumber(dateRange.getInterval().getEnd());
            return listOf(lowerDayId, upperDayId);
        }
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    @Override
    public String toString() {
        return dateRange.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final DateRangeFilter that = (DateRangeFilter) o;
        return dateRange.getInterval() == that.dateRange.getInterval();
    }

    @Override
    public int hashCode() {
        return dateRange.getInterval().hashCode();
    }

    /**
     * Reports a single value, and getValue returns that value as the DateRange itself.
     */
    @Override
    public boolean isSingleValue() {
        return true;
    }

    @Override
    public Object getValue() {
        return getDateRange();
    }
}
