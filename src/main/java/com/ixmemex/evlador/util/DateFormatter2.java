/*
 * Converts Joda dates to integer day, week, month and weekday numbers and back, with every method
 * forwarding to DateMath. Most names are aliases in families (get-, to-, -Of, -Key, from-) that
 * end in a handful of core methods, so a change in numbering belongs in DateMath, not in any
 * alias. DateTime arguments go through dayNumber, while LocalDate ones go through dayNumberOfDate.
 */
package com.ixmemex.evlador.util;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * The day, week, month and weekday numbers that hands and tournaments are stored under, in the
 * forms the callers use; the numbering itself is DateMath's.
 */
public class DateFormatter2 {

    /**
     * Core DateTime conversions; every DateTime alias below returns exactly what one of these four
     * returns.
     */
    public static int dayId(DateTime date) {
        return DateMath.dayNumber(date);
    }

    public static int weekId(DateTime date) {
        return DateMath.weekNumber(date);
    }

    public static int monthId(DateTime date) {
        return DateMath.monthNumber(date);
    }

    public static int weekdayId(DateTime date) {
        return DateMath.dayOfWeek(date);
    }

    public static int getDayId(DateTime date) {
        return dayId(date);
    }

    public static int getWeekId(DateTime date) {
        return weekId(date);
    }

    public static int getMonthId(DateTime date) {
        return monthId(date);
    }

    public static int getWeekdayId(DateTime date) {
        return weekdayId(date);
    }

    public static int toDayId(DateTime date) {
        return dayId(date);
    }

    public static int toWeekNumber(DateTime date) {
        return weekId(date);
    }

    public static int toMonthNumber(DateTime date) {
        return monthId(date);
    }

    public static int toWeekdayNumber(DateTime date) {
        return weekdayId(date);
    }

    public static int weekOf(DateTime date) {
        return weekId(date);
    }

    public static int monthOf(DateTime date) {
        return monthId(date);
    }

    public static int weekdayOf(DateTime date) {
        return weekdayId(date);
    }

    public static int weekKey(DateTime date) {
        return weekId(date);
    }

    public static int monthKey(DateTime date) {
        return monthId(date);
    }

    public static int weekdayKey(DateTime date) {
        return weekdayId(date);
    }

    /**
     * A calendar date has no time of day, so no day-start offset applies to it.
     */
    public static int toDayNumber(LocalDate date) {
        return DateMath.dayNumberOfDate(date);
    }

    public static int dayOf(LocalDate date) {
        return toDayNumber(date);
    }

    public static int dayKey(LocalDate date) {
        return toDayNumber(date);
    }

    /**
     * Returns the int day number, as toDayNumber does, not a date object.
     */
    public static int toDate(LocalDate date) {
        return toDayNumber(date);
    }

    /**
     * Maps a day number back to a DateTime through DateMath; fromDayId and fromDayKey both end
     * here.
     */
    public static DateTime startOfDay(int day) {
        return DateMath.dateOfDay(day);
    }

    public static DateTime fromDayId(int day) {
        return startOfDay(day);
    }

    public static DateTime fromDayKey(int day) {
        return startOfDay(day);
    }

    /**
     * Week and month numbers map back through DateMath in the same way, with no aliases.
     */
    public static DateTime startOfWeek(int week) {
        return DateMath.dateOfWeek(week);
    }

    public static DateTime startOfMonth(int month) {
        return DateMath.dateOfMonth(month);
    }
}
