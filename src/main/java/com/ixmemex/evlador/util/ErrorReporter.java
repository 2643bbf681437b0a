/*
 * Reports errors to the user at most once until reset is called. Every report prints its stack
 * trace. Only the first one after startup or a reset shows a fatal error dialog with a localised
 * title, a message and the collected app properties. report and reportTrace both pass through
 * reportError.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.gui.components.ErrorDialogs;
import com.ixmemex.evlador.translations.Messages2;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jdesktop.swingx.error.ErrorInfo;
import org.jdesktop.swingx.error.ErrorLevel;

public class ErrorReporter {

    private static final AtomicBoolean reported = new AtomicBoolean(false);

    public static void reportTrace(String[] stack) {
        // The reported trace is that of a new Throwable created here.
        report(new Throwable());
    }

    public static void report(Throwable e) {
        reportError(e, false);
    }

    public static void reset() {
        reported.set(false);
    }

    public static void reportError(Throwable e, boolean appendExceptionDetailsToMessage) {
        e.printStackTrace();
        // getAndSet checks and marks in one atomic step, so concurrent errors open only one
        // dialog.
        if (!reported.getAndSet(true)) {
            String title = Messages2.getMessage("errorreporter.pokercopilotisontilt", AppSettings.APP_NAME);
            String message = Messages2.getMessage("errorreporter.encounteredaproblem", AppSettings.APP_NAME);
            String detailedMessage = null;
            ErrorInfo errorInfo = new ErrorInfo(null, title, message, detailedMessage, e, ErrorLevel.FATAL, AppDiagnostics.collectAppProperties()) ;
            ErrorDialogs.show(errorInfo, appendExceptionDetailsToMessage);
        }
    }
}
