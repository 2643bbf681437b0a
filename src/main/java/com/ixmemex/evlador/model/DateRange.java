/*
 * Named date-range filters, each building its Interval from the clock at the moment getInterval is
 * called, so the results change over time. Open-ended ranges end one year ahead of now. TODAY,
 * YESTERDAY and TODAY_AND_YESTERDAY start at a time of day set in preferences, while the
 * week-to-year ranges start at local midnight. CUSTOM returns whatever was last set through
 * setCustomInterval. Labels come from translation keys.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

public enum DateRange {
    CURRENT_SESSION("filter.range.currentsession") {
        @Override
        public Interval getInterval() {
            // Session start comes from SessionManager; the end one year ahead keeps the range
            // open.
            return new Interval(SessionManager.getInstance().getSessionStartTime(), new DateTime().plusYears(1));
        }
    },
    THIS_HOUR("filter.range.this.hour") {
        @Override
        public Interval getInterval() {
            DateTime now = new DateTime();
            // At 14:37 the start is 14:00 and the end 14:38. Adding a minute past now keeps the
            // current moment inside the end-exclusive interval.
            DateTime start = now.hourOfDay().roundFloorCopy();
            return new Interval(start, now.plusMinutes(1));
        }
    },
    LAST_TWO_HOURS("filter.range.last.two.hours") {
        @Override
        public Interval getInterval() {
            DateTime now = new DateTime();
            // Going back one hour before flooring makes this range span the previous full hour
            // plus the current one, e.g. 13:00 to 14:38 at 14:37. The later hour ranges each
            // subtract one hour less than their count in the same way.
            DateTime start = now.minusHours(1).hourOfDay().roundFloorCopy();
            return new Interval(start, now.plusMinutes(1));
        }
    },
    LAST_THREE_HOURS("filter.range.last.three.hours") {
        @Override
        public Interval getInterval() {
            DateTime now = new DateTime();
            DateTime start = now.minusHours(2).hourOfDay().roundFloorCopy();
            return new Interval(start, now.plusMinutes(1));
        }
    },
    LAST_FOUR_HOURS("filter.range.last.four.hours") {
        @Override
        public Interval getInterval() {
            DateTime now = new DateTime();
            DateTime start = now.minusHours(3).hourOfDay().roundFloorCopy();
            return new Interval(start, now.plusMinutes(1));
        }
    },
    LAST_FIVE_HOURS("filter.range.last.five.hours") {
        @Override
        public Interval getInterval() {
            DateTime now = new DateTime();
            DateTime start = now.minusHours(4).hourOfDay().roundFloorCopy();
            return new Interval(start, now.plusMinutes(1));
        }
    },
    LAST_SIX_HOURS("filter.range.last.six.hours") {
        @Override
        public Interval getInterval() {
            DateTime now = new DateTime();
            DateTime start = now.minusHours(5).hourOfDay().roundFloorCopy();
            return new Interval(start, now.plusMinutes(1));
        }
    },
    LAST_NINE_HOURS("filter.range.last.nine.hours") {
        @Override
        public Interval getInterval() {
            DateTime now = new DateTime();
            DateTime start = now.minusHours(8).hourOfDay().roundFloorCopy();
            return new Interval(start, now.plusMinutes(1));
        }
    },
    LAST_TWELVE_HOURS("filter.range.last.twelve.hours") {
        @Override
        public Interval getInterval() {
            DateTime now = new DateTime();
            DateTime start = now.minusHours(11).hourOfDay().roundFloorCopy();
            return new Interval(start, now.plusMinutes(1));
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
            DateTime start = getDayStartTime().minusDays(1);
            return new Interval(start, start);
        }
    },
    TODAY_AND_YESTERDAY("filter.range.today.and.yesterday") {
        @Override
        public Interval getInterval() {
            DateTime start = getDayStartTime().minusDays(1);
            return new Interval(start, new DateTime().plusYears(1));
        }
    },
    ONE_WEEK("filter.range.1week") {
        @Override
        public Interval getInterval() {
            // Going back a week and forward a day, then to midnight, covers seven calendar days
            // including today; on the 10th the start is the 4th at 00:00. The month and year
            // ranges below work the same way.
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
            // Floors to 1 January at 00:00 of the current year.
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
            return new Interval(new DateTime(0), new DateTime().plusYears(1));
        }
    },
    CUSTOM("filter.range.custom") {
        @Override
        public Interval getInterval() {
            return customInterval;
        }
    };

    /**
     * Shared by all constants: setCustomInterval is an instance method but writes this static
     * field, so calling it on any constant changes what CUSTOM returns. Null until first set.
     */
    private static volatile Interval customInterval;

    public void setCustomInterval(Interval customInterval) {
        DateRange.customInterval = customInterval;
    }

    private final String resourceKey;

    DateRange(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public String getText() {
        return toString();
    }

    public abstract Interval getInterval();

    /**
     * Returns the translated label, so displaying a constant shows localized text; name() still
     * gives the constant's identifier.
     */
    public String toString() {
        return Translations.translate(resourceKey);
    }

    /**
     * Adds the preference's milliseconds to local midnight and steps back a day if that moment has
     * not yet passed. With a 6:00 start, at 03:00 this returns yesterday's 06:00, and at 09:00 it
     * returns today's 06:00.
     */
    private static DateTime getDayStartTime() {
        int millis = Preferences.getInt(UserDefaults.DAY_STARTING_TIME_IN_MILLIS_OF_DAY);
        DateTime dateTimeAtStartOfDay = new LocalDate().toDateTimeAtStartOfDay();
        DateTime plus = dateTimeAtStartOfDay.plus(millis);
        return plus.isBeforeNow() ? plus : plus.minusDays(1);
    }

}
