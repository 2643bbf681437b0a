/*
 * Formats timestamps for display through a shared singleton. Its two flags start from Preferences,
 * can be changed by the setters, and are read on every call to format. With smart dates off it
 * prints the full date and time; otherwise it shortens the text according to how recent the value
 * is.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SmartDateFormatter {

    private static final SmartDateFormatter INSTANCE = new SmartDateFormatter();

    private static final DateTimeFormatter shortTimeFormatter = DateTimeFormat.shortTime();
    private static final DateTimeFormatter dayMonthFormatter = DateTimeFormat.forPattern("dd MMM");
    private static final DateTimeFormatter mediumDateFormatter = DateTimeFormat.mediumDate();
    private static final DateTimeFormatter shortDateTimeFormatter = DateTimeFormat.shortDateTime();

    private static final DateTimeFormatter isoDateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
    /**
     * Only use24HourDates carries the false initializer, but the constructor assigns both flags
     * from Preferences anyway.
     */
    private boolean useSmartDates, use24HourDates = false;

    private SmartDateFormatter() {
        useSmartDates = Preferences.getBoolean(UserDefaults.USE_SMART_DATES);
        use24HourDates = Preferences.getBoolean(UserDefaults.USE_24_HOUR_DATES);
    }

    public static SmartDateFormatter getInstance() {
        return INSTANCE;
    }

    public void setUseSmartDates(boolean useSmartDates) {
        this.useSmartDates = useSmartDates;
    }

    public void setUse24HourDates(boolean use24HourDates) {
        this.use24HourDates = use24HourDates;
    }

    public String format(DateTime dateTime) {
        if (!useSmartDates) {
            if (use24HourDates) {
                return isoDateTimeFormatter.print(dateTime);
            } else {
                return shortDateTimeFormatter.print(dateTime);
            }
        }
        // A value counts as today only when it is strictly after the start of the current day in
        // the default zone. A value exactly at midnight gets a date rather than a time, and future
        // values print as a time only.
        DateTime now = new DateTime();
        boolean printTimeOnly = dateTime.isAfter(now.withTimeAtStartOfDay());
        boolean printDayMonth = dateTime.year().equals(now.year());

        if (printTimeOnly) {
            if (use24HourDates) {
                return timeFormatter.print(dateTime);
            } else {
                return shortTimeFormatter.print(dateTime);
            }

        } else {
            // Earlier days of the current year print as the day and abbreviated month; other years
            // print as a medium date.
            if (printDayMonth) {
                return dayMonthFormatter.print(dateTime);
            } else {
                return mediumDateFormatter.print(dateTime);
            }
        }
    }
}
