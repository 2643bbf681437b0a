/*
 * Writes timestamped, level-tagged log lines to standard output and to any files added through
 * addFileLogWriter. The static helpers format messages or stack traces and pass each line to one
 * println, which prefixes every newline-separated piece and writes it to each registered stream in
 * the order the streams were added.
 */
package com.evlador.parser.logger;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;

public class Log {

    /**
     * Created eagerly when the class loads, so stdout is registered and the debug flag is read
     * before any static logging call.
     */
    private static final Log INSTANCE = new Log();

    private final List<PrintStream> streams = Lists.newArrayList();

    /**
     * Fixed at construction: stays false unless the system property debug equals "true", ignoring
     * case.
     */
    private final boolean debug;

    private Log() {
        addStdOutLogWriter();
        debug = Boolean.getBoolean("debug");
    }

    public static Log getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the other helpers, this one is unsynchronized and returns before formatting anything
     * when debug is off.
     */
    public static void debug(Object s) {
        if (!INSTANCE.debug) {
            return;
        }
        INSTANCE.println(LogLevel.DEBUG, s.toString());
    }

    public static synchronized void info(Object... s) {
        // Joins the arguments with no separator and writes null elements as (null); for example,
        // info("n=", 3) logs "n=3".
        INSTANCE.println(LogLevel.INFO, Joiner.on("").useForNull("(null)").join(s));
    }

    public static synchronized void warning(String s) {
        INSTANCE.println(LogLevel.WARNING, s);
    }

    public static synchronized void error(String s) {
        INSTANCE.println(LogLevel.ERROR, s);
    }

    public static synchronized void error(String s, Throwable throwable) {
        error(s);
        logThrowable(throwable, LogLevel.ERROR);
    }

    public static synchronized void error(Throwable throwable) {
        logThrowable(throwable, LogLevel.ERROR);
    }

    public static synchronized void warning(Throwable throwable) {
        logThrowable(throwable, LogLevel.WARNING);
    }

    public static synchronized void warning(String s, Throwable throwable) {
        warning(s);
        logThrowable(throwable, LogLevel.WARNING);
    }

    /**
     * Renders the stack trace in memory, then logs each line separately so every line gets its own
     * prefix.
     */
    private static synchronized void logThrowable(Throwable throwable, LogLevel level) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        throwable.printStackTrace(writer);
        for (String line : stringWriter.toString().split("\n")) {
            INSTANCE.println(level, line);
        }
    }

    private void addStdOutLogWriter() {
        addLogDestination(System.out);
    }

    private void addLogDestination(PrintStream ps) {
        streams.add(ps);
    }

    public void addFileLogWriter(File file) {
        PrintStream printStream;
        try {
            // An IOException from creating the parent directories is printed to stderr, and
            // opening the file is still attempted.
            FileUtils.deleteQuietly(file);
            Files.createParentDirs(file);
        } catch (IOException e) {
            System.err.println("Can't delete existing log file: " + file);
            e.printStackTrace();
        }
        try {
            // Autoflush makes each println reach the file at once; if opening fails, no
            // destination is added.
            printStream = new PrintStream(new FileOutputStream(file, true), true, Charsets.UTF_8.name());
        } catch (UnsupportedEncodingException | FileNotFoundException e) {
            System.err.println("Can't create log file: " + file);
            e.printStackTrace();
            return;
        }
        addLogDestination(printStream);
    }

    private void println(LogLevel level, String s) {
        String dateTimeText = new DateTime().toString("yyyy-MM-dd HH:mm:ss.SSS ");
        // Pads the level to seven characters so that messages line up, for example "INFO   : ".
        String logLevel = String.format("%-7s: ", level);
        String threadName = String.format("[%s] ", Thread.currentThread().getName());
        final String input = (s == null) ? "{null}" : s;
        // For example, "a\nb" becomes two lines that share the same timestamp, level and thread
        // prefix.
        for (String line : Splitter.on('\n').split(input)) {
            line = dateTimeText + logLevel + threadName + line;
            for (PrintStream ps : streams) {
                ps.println(line);
            }
        }
    }

}
