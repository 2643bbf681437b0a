/*
 * Defines the date range choices for filtering, each computing a Joda-Time Interval when asked.
 * Every range except YESTERDAY and CUSTOM ends one year after the current moment, which leaves the
 * end open for new data. TODAY, YESTERDAY and TODAY_AND_YESTERDAY start from a day boundary
 * shifted by the user's preferred day start time. CUSTOM returns an interval held in a static
 * field that setCustomInterval writes.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

public enum DateRange {
    CURRENT_SESSION("filter.range.currentsession") {
        @Override
        public Interval getInterval() {
            return new Interval(SessionManager.getInstance().getSessionStartTime(), new DateTime().plusYears(1));
        }
    },
    TODAY("filter.range.today") {
        @Override
        public Interval getInterval() {
            return new Interval(getDayStartTime(), new DateTime().plusYears(1));
        }
    },
    YESTERDAY("filter.range.yesterday") {
        @Override
        public Interval getInterval() {
            final DateTime startTime = getDayStartTime().minusDays(1);
            return new Interval(startTime, startTime);
        }
    },
    TODAY_AND_YESTERDAY("filter.range.today.and.yesterday") {
        @Override
        public Interval getInterval() {
            DateTime startTime = getDayStartTime().minusDays(1);
            return new Interval(startTime, new DateTime().plusYears(1));
        }
    },
    ONE_WEEK("filter.range.1week") {
        @Override
        public Interval getInterval() {
            // Going back a week, then forward a day, then flooring to midnight covers seven
            // calendar days including today: on the 10th, the range starts at midnight on the 4th.
            // The month and year ranges follow the same pattern.
            return new Interval(new DateTime().minusWeeks(1).plusDays(1).withTimeAtStartOfDay().toDateTime(), new DateTime().plusYears(1));
        }
    },
    ONE_MONTH("filter.range.1month") {
        @Override
        public Interval getInterval() {
            return new Interval(new DateTime().minusMonths(1).plusDays(1).withTimeAtStartOfDay().toDateTime(), new DateTime().plusYears(1));
        }
    },
    THREE_MONTHS("filter.range.3months") {
        @Override
        public Interval getInterval() {
            return new Interval(new DateTime().minusMonths(3).plusDays(1).withTimeAtStartOfDay().toDateTime(), new DateTime().plusYears(1));
        }
    },
    SIX_MONTHS("filter.range.6months") {
        @Override
        public Interval getInterval() {
            return new Interval(new DateTime().minusMonths(6).plusDays(1).withTimeAtStartOfDay().toDateTime(), new DateTime().plusYears(1));
        }
    },
    YEAR_TO_DATE("filter.range.yeartodate") {
        @Override
        public Interval getInterval() {
            // Flooring the year field gives midnight on January 1 of the current year.
            return new Interval(new DateTime().year().roundFloorCopy(), new DateTime().plusYears(1));
        }
    },
    ONE_YEAR("filter.range.1year") {
        @Override
        public Interval getInterval() {
            return new Interval(new DateTime().minusYears(1).plusDays(1).withTimeAtStartOfDay().toDateTime(), new DateTime().plusYears(1));
        }
    },
    MAX("filter.range.max") {
        @Override
        public Interval getInterval() {
            // Starts at epoch millisecond 0.
            return new Interval(new DateTime(0L), new DateTime().plusYears(1));
        }
    },
    CUSTOM("filter.range.custom") {
        @Override
        public Interval getInterval() {
            return customInterval;
        }
    };

    /**
     * Although it is called on a constant, this writes the static field, so it changes what CUSTOM
     * returns whichever constant it is called on. Until it is called, CUSTOM returns null.
     */
    public void setCustomInterval(Interval customInterval) {
        DateRange.customInterval = customInterval;
    }

    private final String resourceKey;
    /**
     * Marked volatile so that an interval set on one thread is seen by getInterval on another.
     */
    private static volatile Interval customInterval;

    private DateRange(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    /**
     * Adds the preferred offset in milliseconds to today's local midnight; if that moment is still
     * ahead, the current day began yesterday. For example, with a 6:00 start (21600000 ms), a
     * check at 3:00 returns yesterday at 6:00, and a check at 9:00 returns today at 6:00.
     */
    private static DateTime getDayStartTime() {
        int dayStartTime = Preferences.getInt(UserDefaults.DAY_STARTING_TIME_IN_MILLIS_OF_DAY);
        DateTime ds = new LocalDate().toDateTimeAtStartOfDay().plus(dayStartTime);
        if (ds.isBeforeNow()) {
            return ds;
        } else {
            return ds.minusDays(1);
        }
    }

    public abstract Interval getInterval();

    /**
     * Returns the same localized label as toString.
     */
    public String getText() {
        return toString();
    }

    @Override
    public String toString() {
        return Messages2.getMessage(resourceKey);
    }

}
