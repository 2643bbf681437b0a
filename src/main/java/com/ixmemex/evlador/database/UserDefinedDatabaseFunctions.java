/*
 * Converts a day id to a week, weekday or month id: each static method turns it into a date
 * through DateMath, then reads one field.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.util.DateMath;

public class UserDefinedDatabaseFunctions {

    public static int toWeekId(int dayId) {
        return DateMath.weekNumber(DateMath.dateOfDay(dayId));
    }

    public static int toWeekdayId(int dayId) {
        return DateMath.dayOfWeek(DateMath.dateOfDay(dayId));
    }

    public static int toMonthId(int dayId) {
        return DateMath.monthNumber(DateMath.dateOfDay(dayId));
    }

}
