/*
 * Ties each chart granularity to a localized label, a database column name and three conversions
 * used when charting: a LocalDate to the JFreeChart period that buckets it, an integer id back to
 * a Joda DateTime through DateMath, and a fresh formatter for axis and tooltip labels. Each
 * constant supplies its own bodies for the three abstract methods, while the label and column are
 * fixed when the constant is constructed.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.DateMath;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Week;
import org.jfree.data.time.Year;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public enum TimePeriod {
    /**
     * Buckets by calendar day; a date that JFreeChart's Day rejects is rethrown unchecked with the
     * offending date in the message, so the bad row can be traced.
     */
    DAY(Messages2.getMessage("timeperiod.day"), "dayid") {
        @Override
        public RegularTimePeriod toRegularTimePeriod(LocalDate date) {
            try {
                return new Day(date.toDate());
            } catch (IllegalArgumentException e) {
                throw new RuntimeException("Failed to convert LocalDate '" + date + "' to JFreeChart Day object", e);
            }
        }

        @Override
        public DateTime toDateTime(int dayId) {
            return DateMath.dateOfDay(dayId);
        }

        @Override
        public DateFormat createDateFormatter() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    },
    WEEK(Messages2.getMessage("timeperiod.week"), "weekid") {
        @Override
        public RegularTimePeriod toRegularTimePeriod(LocalDate date) {
            return new Week(date.toDate());
        }

        @Override
        public DateTime toDateTime(int weekId) {
            return DateMath.dateOfWeek(weekId);
        }

        @Override
        public DateFormat createDateFormatter() {
            // Upper-case YYYY is the week-based year that pairs with ww, so a week spanning a year
            // boundary is labelled with the year that week belongs to rather than the calendar
            // year of the date.
            return new SimpleDateFormat("YYYY-'W'ww");
        }
    },
    MONTH(Messages2.getMessage("timeperiod.month"), "monthid") {
        @Override
        public RegularTimePeriod toRegularTimePeriod(LocalDate date) {
            return new Month(date.toDate());
        }

        @Override
        public DateTime toDateTime(int monthId) {
            return DateMath.dateOfMonth(monthId);
        }

        @Override
        public DateFormat createDateFormatter() {
            return new SimpleDateFormat("yyyy-MM");
        }
    },
    /**
     * Labels by year but keeps the monthid column and reads ids through the month conversion, the
     * same as MONTH.
     */
    YEAR(Messages2.getMessage("timeperiod.year"), "monthid") {
        @Override
        public RegularTimePeriod toRegularTimePeriod(LocalDate date) {
            return new Year(date.toDate());
        }

        @Override
        public DateTime toDateTime(int monthId) {
            return DateMath.dateOfMonth(monthId);
        }

        @Override
        public DateFormat createDateFormatter() {
            return new SimpleDateFormat("yyyy");
        }
    },
    /**
     * Buckets by the week containing the date and formats only the abbreviated day name, so labels
     * read as weekdays.
     */
    WEEKDAY(Messages2.getMessage("timeperiod.weekday"), "weekdayid") {
        @Override
        public RegularTimePeriod toRegularTimePeriod(LocalDate date) {
            return new Week(date.toDate());
        }

        @Override
        public DateTime toDateTime(int weekdayId) {
            return DateMath.dateOfWeek(weekdayId);
        }

        @Override
        public DateFormat createDateFormatter() {
            return new SimpleDateFormat("EEE");
        }
    },
    /**
     * Shares the week bucketing and week id conversion of WEEKDAY; only the two-digit, 24-hour
     * format differs.
     */
    HOUR(Messages2.getMessage("timeperiod.hour"), "hourid") {
        @Override
        public RegularTimePeriod toRegularTimePeriod(LocalDate date) {
            return new Week(date.toDate());
        }

        @Override
        public DateTime toDateTime(int hourId) {
            return DateMath.dateOfWeek(hourId);
        }

        @Override
        public DateFormat createDateFormatter() {
            return new SimpleDateFormat("HH");
        }
    };

    /**
     * Localized label, looked up once when the enum class is initialized and returned by toString,
     * so anything that renders the constant shows it.
     */
    private final String description;
    /**
     * Name of the database column that holds this granularity's integer id.
     */
    private final String databaseColumn;

    TimePeriod(String description, String databaseColumn) {
        this.description = description;
        this.databaseColumn = databaseColumn;
    }

    @Override
    public String toString() {
        return description;
    }

    public String getDatabaseColumn() {
        return databaseColumn;
    }

    /**
     * Returns the JFreeChart period containing the date; HandsByDateController uses it as the x
     * value of each time-series item.
     */
    public abstract RegularTimePeriod toRegularTimePeriod(LocalDate date);

    /**
     * Converts an integer id to a DateTime; each constant picks the DateMath day, week or month
     * conversion.
     */
    public abstract DateTime toDateTime(int id);

    /**
     * Returns a new formatter on every call because SimpleDateFormat keeps mutable parsing state
     * and must not be shared between threads or charts.
     */
    public abstract DateFormat createDateFormatter();
}
