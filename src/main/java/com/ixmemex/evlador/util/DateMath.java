/*
 * Maps dates to integer day, week, month and year numbers counted from EPOCH, and maps those
 * numbers back to dates. dayNumber and toDayId first subtract a day-start offset, which is read
 * from preferences when the class loads and can be replaced through setDayStartOffset, so times
 * before that offset count as the previous day. The reverse methods return start-of-period dates
 * and do not apply the offset. Two further helpers convert between java.time.LocalDate and
 * java.util.Date in the system zone.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import org.jetbrains.annotations.NotNull;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;

public class DateMath {
    /**
     * Uses instant zero in the default zone, truncated to the start of that local day.
     */
    private static final DateTime EPOCH = new DateTime(0).withTimeAtStartOfDay();

    /**
     * The preference is stored in milliseconds of the day and is reduced to whole minutes, so
     * 21,600,000 becomes 360 minutes.
     */
    private static Minutes dayStartOffset = Minutes.minutes(Preferences.getInt(UserDefaults.DAY_STARTING_TIME_IN_MILLIS_OF_DAY) / (60 * 1000));
    /**
     * Week numbers count whole weeks from this origin, four days after EPOCH.
     */
    private static final DateTime WEEK_ORIGIN = EPOCH.plusDays(4);

    public static DateTime laterOf(DateTime day1, DateTime day2) {
        return day2.isAfter(day1) ? day2 : day1;
    }

    public static int dayNumber(DateTime date) {
        // With a 360-minute offset, 03:00 moves back to 21:00 the day before and takes that day's
        // number.
        DateTime dayOfFirstHand = date.minus(dayStartOffset);
        return Days.daysBetween(EPOCH, dayOfFirstHand.withTimeAtStartOfDay()).getDays();
    }

    public static int toDayId(DateTime date) {
        return dayNumber(date);
    }

    public static DateTime fromDayId(int day) {
        return dateOfDay(day);
    }

    /**
     * This method ignores the day-start offset.
     */
    public static int dayNumberOfDate(LocalDate date) {
        return Days.daysBetween(EPOCH, date.toDateTimeAtStartOfDay()).getDays();
    }

    public static int weekNumber(DateTime date) {
        return Weeks.weeksBetween(WEEK_ORIGIN, date.withTimeAtStartOfDay()).getWeeks();
    }

    public static int monthNumber(DateTime date) {
        return Months.monthsBetween(EPOCH, date.withTimeAtStartOfDay()).getMonths();
    }

    public static int yearNumber(DateTime date) {
        return Years.yearsBetween(EPOCH, date.withTimeAtStartOfDay()).getYears();
    }

    public static int dayOfWeek(DateTime date) {
        return date.getDayOfWeek();
    }

    public static DateTime dateOfDay(int day) {
        return EPOCH.plusDays(day).toDateTime();
    }

    public static DateTime dateOfWeek(int week) {
        return WEEK_ORIGIN.plusWeeks(week).toDateTime();
    }

    public static DateTime dateOfMonth(int month) {
        return EPOCH.plusMonths(month).toDateTime();
    }

    public static DateTime dateOfYear(int year) {
        return EPOCH.plusYears(year).toDateTime();
    }

    /**
     * Turns a month number into the chart library's Month period for the same calendar month and
     * year.
     */
    public static RegularTimePeriod monthPeriod(int month) {
        DateTime date = dateOfMonth(month);
        int monthOfYear = date.getMonthOfYear();
        int year = date.getYear();
        return new Month(monthOfYear, year);
    }

    /**
     * Affects only later calls to dayNumber and toDayId.
     */
    public static void setDayStartOffset(Minutes minutes) {
        dayStartOffset = minutes;
    }

    @NotNull
    public static java.util.Date toDate(java.time.LocalDate localDate) {
        // Uses midnight in the system default zone.
        return java.util.Date.from(localDate.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
    }

    @NotNull
    public static java.time.LocalDate toLocalDate(java.util.Date date) {
        return date.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }
}
