/*
 * Picks one of three two-field Joda period formatters for a Period, starting the pair at its
 * largest positive unit among days and hours. The unit suffixes come from Messages2 lookups made
 * once, when the class loads.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.translations.Messages2;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class DurationFormats {

    /**
     * Each formatter prints only its own two fields, so 1 day 3 hours 45 minutes comes out as the
     * days and hours with the minutes dropped.
     */
    private static final PeriodFormatter dayHourFormatter =
            new PeriodFormatterBuilder()
                    .appendDays()
                    .appendSuffix(" " + Messages2.getMessage("periodformatter.day"), " " + Messages2.getMessage("periodformatter.day.days"))
                    .appendSeparator(" ")
                    .appendHours()
                    .appendSuffix(" " + Messages2.getMessage("periodformatter.hour"), " " + Messages2.getMessage("periodformatter.hours"))
                    .toFormatter();
    private static final PeriodFormatter hourMinuteFormatter =
            new PeriodFormatterBuilder()
                    .appendHours()
                    .appendSuffix(" " + Messages2.getMessage("periodformatter.hour"), " " + Messages2.getMessage("periodformatter.hours"))
                    .appendSeparator(" ")
                    .appendMinutes()
                    .appendSuffix(" " + Messages2.getMessage("periodformatter.minute"), " " + Messages2.getMessage("periodformatter.minutes"))
                    .toFormatter();
    private static final PeriodFormatter minuteSecondFormatter =
            new PeriodFormatterBuilder()
                    .appendMinutes()
                    .appendSuffix(" " + Messages2.getMessage("periodformatter.minute"), " " + Messages2.getMessage("periodformatter.minutes"))
                    .appendSeparator(" ")
                    .appendSeconds()
                    .appendSuffix(" " + Messages2.getMessage("periodformatter.second"), " " + Messages2.getMessage("periodformatter.seconds"))
                    .toFormatter();

    /**
     * Fields are read as stored, not normalized. A Period of 90 minutes has zero days and zero
     * hours, so it reaches the minute-second formatter and prints as 90 minutes. Negative days or
     * hours fall through to the next test.
     */
    public static PeriodFormatter formatterFor(Period period) {
        if (period.getDays() > 0) {
            return getDayHourFormatter();
        } else if (period.getHours() > 0) {
            return hourMinuteFormatter;
        } else {
            return minuteSecondFormatter;
        }
    }

    private static PeriodFormatter getDayHourFormatter() {
        return dayHourFormatter;
    }
}
