/*
 * Formats each record as one line of timestamp, padded level, thread name and message, plus the
 * stack trace when a throwable is attached.
 */
package com.ixmemex.evlador.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    @Override
    public String format(LogRecord record) {
        // Levels are left-aligned in seven characters, so INFO is followed by three spaces; the
        // thread named is the one calling format.
        String message = String.format("%1$s %2$-7s: " + String.format("[%s]", Thread.currentThread().getName()) + " %3$s\n", new SimpleDateFormat(DATE_PATTERN).format(new Date(record.getMillis())), record.getLevel().getName(), formatMessage(record));
        Throwable throwable = record.getThrown();
        if (throwable == null) {
            return message;
        }
        StringWriter exceptionWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(exceptionWriter));
        return message + "\n" + exceptionWriter;
    }
}
