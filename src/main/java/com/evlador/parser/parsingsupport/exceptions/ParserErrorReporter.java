/*
 * Keeps static state shared by all parsers: one listener and a map of kept errors, both guarded by
 * the class lock. Each report is first logged through ParseErrorReporter. It is then either handed
 * to the listener or, when none is set, kept as the first error of its file until fetched.
 */
package com.evlador.parser.parsingsupport.exceptions;

import com.evlador.parser.logger.ParseErrorReporter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Where the parsers send their errors. Errors go to the listener once one is set; until then the
 * first error of each file is kept, to be fetched with getFileList and getError.
 */
public final class ParserErrorReporter {

    private static ParserErrorListener listener;
    /**
     * Linked, so getFileList lists files in the order their first error arrived.
     */
    private static final Map<String, ParserError> pendingErrors = new LinkedHashMap<>();

    private ParserErrorReporter() {
    }

    public static synchronized void setErrorListener(ParserErrorListener errorListener) {
        // Setting a listener does not replay kept errors; they stay until fetched with getError.
        // Passing null goes back to keeping errors.
        listener = errorListener;
    }

    public static void reportError(ParserError error) {
        // Every error is logged here, with or without a listener, before any lock is taken.
        ParseErrorReporter.INSTANCE.reportError(error.getFilename(), error.getError());
        ParserErrorListener current;
        synchronized (ParserErrorReporter.class) {
            // The listener is read under the lock but called after leaving it, so a slow listener
            // does not hold up other reporters and may call back into this class.
            current = listener;
            if (current == null) {
                // Only the first error per file is kept; later errors for the same path are
                // dropped until getError removes the kept one.
                pendingErrors.putIfAbsent(error.getFilename(), error);
                return;
            }
        }
        current.errorReported(error);
    }

    /**
     * The files with an error kept from before a listener was set.
     */
    public static synchronized List<String> getFileList() {
        return new ArrayList<>(pendingErrors.keySet());
    }

    /**
     * Hands over the kept error of the file, which is then no longer kept; null if there is none.
     */
    public static synchronized ParserError getError(String filename) {
        return pendingErrors.remove(filename);
    }
}
