/*
 * Applies a one-time clock correction to Joda-Time from an NTP query and records the outcome in
 * static flags. syncTime stores the measured offset and installs it as Joda's global millis
 * offset, so every later Joda "now" is shifted, then marks the sync as done. A failure at any step
 * only logs a warning and leaves synced false.
 */
package com.ixmemex.evlador.timesync;

import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.logger.Log;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormat;

public class TimeSync {
    private static final AtomicBoolean largeOffset = new AtomicBoolean(false);
    private static final AtomicBoolean synced = new AtomicBoolean(false);
    private static final AtomicLong offsetMillis = new AtomicLong(0);

    public static void syncTime() {
        if (AppSettings.DEV_MODE) {
            Log.info("Time check skipped because running in dev mode");
            return;
        }
        try {
            NtpClient client = new NtpClient();
            double foobar = client.getOffsetMillis();
            // The cast truncates fractional milliseconds.
            offsetMillis.set((long) foobar);
            // Integer division drops the remainder, so 150000 ms is logged as 2 minutes.
            final int minutesOffset = offsetMillis.intValue() / (60 * 1000);
            Log.info(MessageFormat.format("Offsetting time by {0} minutes", minutesOffset));
            Log.info("Time before offset: " + DateTimeFormat.fullDateTime().withLocale(Locale.US).print(new DateTime()));
            DateTimeUtils.setCurrentMillisOffset(offsetMillis.get());
            // Flags offsets beyond ten minutes in either direction, but still applies them.
            if (Math.abs(offsetMillis.get()) > 10 * 60 * 1000) { // 10 minutes
                largeOffset.set(true);
            }
            Log.info("Time after offset: " + DateTimeFormat.fullDateTime().withLocale(Locale.US).print(new DateTime()));
            synced.set(true);
        } catch (Exception e) {
            Log.warning("Unable to contact time server. Using computer time. This may lead to odd HUD problems");
        }
    }

    public static boolean isSynced() {
        return synced.get();
    }

    public static long getOffset() {
        return offsetMillis.get();
    }

    public static void main(String[] args) {
        // Prints a double literal and then its value cast to long.
        double foobar = 2.592E08;
        System.out.println("foobar = " + foobar);
        long millisecondsOffset = (long) foobar;
        System.out.println("millisecondsOffset = " + millisecondsOffset);
    }
}
