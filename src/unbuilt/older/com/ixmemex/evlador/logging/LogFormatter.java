/*
 * Formats each log record as one line of time, padded level, thread name and message, followed by
 * any stack trace.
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
        // The level is left-aligned in seven characters, so INFO becomes INFO with three trailing
        // spaces, and the thread shown is whichever one calls format.
        String logLine = String.format("%1$s %2$-7s: " + String.format("[%s]", Thread.currentThread().getName()) + " %3$s\n",
                new SimpleDateFormat(DATE_PATTERN).format(new Date(record.getMillis())),
                record.getLevel().getName(),
                formatMessage(record));

        // Append stack trace if there is an exception.
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            record.getThrown().printStackTrace(pw);
            // The line already ends with a newline, so this leaves a blank line before the trace.
            logLine += "\n" + sw;
        }
        return logLine;
    }
}
