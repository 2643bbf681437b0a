/*
 * Periods for grouping results over time. Each one pairs a translated label and a database column
 * name with two conversions: to a JFreeChart time period, and from an integer period id to that
 * period's start via DateFormatter2. Each also supplies a label format. The labels are translated
 * once, when the enum class is first loaded, so a later language change does not alter them.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DateFormatter2;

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
    DAY(Translations.translate("timeperiod.day"), "dayid") {
        public RegularTimePeriod toRegularTimePeriod(LocalDate localDate) {
            // An IllegalArgumentException from the Day constructor is rethrown unchecked, with the
            // offending date in its message.
            try {
                return new Day(localDate.toDate());
            } catch (IllegalArgumentException e) {
                throw new RuntimeException("Failed to convert LocalDate '" + localDate + "' to JFreeChart Day object", e);
            }
        }

        public DateTime toDateTime(int dayid) {
            return DateFormatter2.startOfDay(dayid);
        }

        @Override
        public DateFormat createDateFormatter() {
            // A new formatter is made on each call, since SimpleDateFormat keeps mutable state and
            // must not be shared between threads without locking.
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    },
    WEEK(Translations.translate("timeperiod.week"), "weekid") {
        public RegularTimePeriod toRegularTimePeriod(LocalDate localDate) {
            return new Week(localDate.toDate());
        }

        @Override
        public DateTime toDateTime(int weekid) {
            return DateFormatter2.startOfWeek(weekid);
        }

        @Override
        public DateFormat createDateFormatter() {
            // The quoted W is a literal, so the output is the week's year, a W, then the two-digit
            // week number.
            return new SimpleDateFormat("YYYY-'W'ww");
        }
    },
    MONTH(Translations.translate("timeperiod.month"), "monthid") {
        public RegularTimePeriod toRegularTimePeriod(LocalDate localDate) {
            return new Month(localDate.toDate());
        }

        @Override
        public DateTime toDateTime(int monthid) {
            return DateFormatter2.startOfMonth(monthid);
        }

        @Override
        public DateFormat createDateFormatter() {
            return new SimpleDateFormat("yyyy-MM");
        }
    },
    YEAR(Translations.translate("timeperiod.year"), "monthid") {
        public RegularTimePeriod toRegularTimePeriod(LocalDate localDate) {
            return new Year(localDate.toDate());
        }

        @Override
        public DateTime toDateTime(int monthid) {
            return DateFormatter2.startOfMonth(monthid);
        }

        @Override
        public DateFormat createDateFormatter() {
            return new SimpleDateFormat("yyyy");
        }
    },
    WEEKDAY(Translations.translate("timeperiod.weekday"), "weekdayid") {
        public RegularTimePeriod toRegularTimePeriod(LocalDate localDate) {
            return new Week(localDate.toDate());
        }

        @Override
        public DateTime toDateTime(int weekid) {
            return DateFormatter2.startOfWeek(weekid);
        }

        @Override
        public DateFormat createDateFormatter() {
            // Short weekday name in the default locale.
            return new SimpleDateFormat("EEE");
        }
    },
    HOUR(Translations.translate("timeperiod.hour"), "hourid") {
        public RegularTimePeriod toRegularTimePeriod(LocalDate localDate) {
            return new Week(localDate.toDate());
        }

        @Override
        public DateTime toDateTime(int weekid) {
            return DateFormatter2.startOfWeek(weekid);
        }

        @Override
        public DateFormat createDateFormatter() {
            // Hour of day from 00 to 23.
            return new SimpleDateFormat("HH");
        }
    };
    /**
     * Translated once per constant during enum initialization and returned by toString.
     */
    private final String description;
    private final String databaseColumn;

    TimePeriod(String description, String databaseColumn) {
        this.description = description;
        this.databaseColumn = databaseColumn;
    }

    public String toString() {
        return description;
    }

    public String getDatabaseColumn() {
        return databaseColumn;
    }

    abstract public RegularTimePeriod toRegularTimePeriod(LocalDate localDate);

    /**
     * Converts a period id, as named by the constant's database column, to the DateTime at which
     * that period starts.
     */
    abstract public DateTime toDateTime(int timeValue);

    abstract public DateFormat createDateFormatter();

}
