/*
 * Turns a named date range into an SQL condition over the session, day and hour columns. The
 * current-session range matches the session id from the SessionManager. Hourly ranges expand into
 * one day-and-hour pair per hour, counting back from the moment toSql runs. Every other range
 * becomes an inclusive span of day ids taken from the range's interval. Only the enum name is kept
 * in JSON.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.util.DateFormatter2;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.jetbrains.annotations.NotNull;

public class DateRangeFilter extends Criterion {
    public static final String DATE_RANGE_KEY = "dateRange";

    private final DateRange dateRange;
    // The custom interval in force when the filter was made, so a newly picked custom range differs.
    private final Interval customInterval;

    public DateRangeFilter(DateRange dateRange) {
        this.dateRange = dateRange;
        // For every range but CUSTOM this field stays null, and equals and hashCode read the
        // interval from the enum instead.
        this.customInterval = dateRange == DateRange.CUSTOM ? dateRange.getInterval() : null;
    }

    @Override
    String jsonKey() {
        return DATE_RANGE_KEY;
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(dateRange.name());
    }

    static Criterion<DateRange> fromJson(JsonElement jsonElement) {
        // Since only the name is stored, a custom range read back takes whatever interval
        // DateRange.CUSTOM holds at load time.
        DateRange dateRange = DateRange.valueOf(jsonElement.getAsString());
        return new DateRangeFilter(dateRange);
    }

    @Override
    @NotNull
    SqlClause toSql() {
        if (dateRange.equals(DateRange.CURRENT_SESSION)) {
            // Fetched on each toSql call rather than stored in the filter.
            int sessionId = SessionManager.getInstance().getSessionId();
            return Criteria.equalTo("f.sessionid", sessionId);

        } else {
            Integer hours = toHourCount(dateRange);
            if (hours != null) {
                // one (day, hour) pair for each of the last hours, counting back from now
                List<SqlClause> dateCriteria = new ArrayList<>();
                DateTime now = new DateTime();
                // Example: LAST_TWO_HOURS at 14:20 yields hour 14 and hour 13 of today's day id;
                // at 00:20 the second pair is hour 23 of the previous day id, because minusHours
                // also moves the date.
                for (int i = 0; i < hours; i++) {
                    SqlClause c = Criteria.allOfArray(" AND ", true,
                            Criteria.equalToFlagged("f.dayid", DateFormatter2.toDayId(now)),
                            Criteria.equalToFlagged("f.hourid", now.getHourOfDay()));
                    dateCriteria.add(c);
                    now = now.minusHours(1);
                }
                // Each pair ANDs a day and an hour, and the pairs are ORed, so a row matches if it
                // falls in any covered hour.
                return Criteria.allOf(" OR ", true, dateCriteria);

            } else {
                // Both ends become day ids compared inclusively, so the day on which the
                // interval's end instant falls is included.
                int fromId = DateFormatter2.toDayId(dateRange.getInterval().getStart());
                int toId = DateFormatter2.toDayId(dateRange.getInterval().getEnd());
                return Criteria.allOfArray(" and ", false,
                        Criteria.compare("f.dayid", ">=", fromId, true),
                        Criteria.compare("f.dayid", "<=", toId, true));
            }
        }
    }

    public boolean isHourly() {
        return toHourCount(dateRange) != null;
    }

    /**
     * Null marks a range that is not hourly, which both toSql and isHourly rely on.
     */
    private Integer toHourCount(DateRange dateRange) {
        return switch (dateRange) {
            case THIS_HOUR -> 1;
            case LAST_TWO_HOURS -> 2;
            case LAST_THREE_HOURS -> 3;
            case LAST_FOUR_HOURS -> 4;
            case LAST_FIVE_HOURS -> 5;
            case LAST_SIX_HOURS -> 6;
            case LAST_NINE_HOURS -> 9;
            case LAST_TWELVE_HOURS -> 12;
            default -> null;
        };
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    @Override
    public String toString() {
        return dateRange.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return dateRange == DateRange.CUSTOM ? customInterval == ((DateRangeFilter) other).customInterval
                : dateRange.getInterval() == ((DateRangeFilter) other).dateRange.getInterval();
    }

    @Override
    public int hashCode() {
        return (dateRange == DateRange.CUSTOM ? customInterval : dateRange.getInterval()).hashCode();
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public Object getValue() {
        return getDateRange();
    }
}
