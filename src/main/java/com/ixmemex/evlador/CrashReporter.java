/*
 * Acts as the uncaught-exception handler and sends crash reports. uncaughtException logs known
 * harmless failures, and any exception thrown while a database maintenance operation is running,
 * and passes every other exception to ErrorReporter. sendCrashReport posts a plain-text report
 * over a URL connection from a SwingWorker while a progress dialog is shown; the report holds the
 * exception, user details, system properties, every thread's stack, the preferences, the log file
 * and any attachments. The static latch created for each report is released in done whatever the
 * outcome, so awaitReport can block until the latest report has finished or the timeout expires.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.forms.ProgressDialog2;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.AttachmentWriter;
import org.jdesktop.swingx.error.ErrorInfo;
import com.ixmemex.evlador.util.ErrorReporter;
import com.google.common.base.Charsets;
import com.evlador.parser.logger.Log;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.StringUtils;

import static com.ixmemex.evlador.translations.Translations.translate;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Replaced by each sendCrashReport call, so awaitReport waits only on the most recent report.
     */
    private volatile static CountDownLatch reportLatch;
    private volatile static boolean quitPromptSuppressed;

    public static void awaitReport(long timeoutSeconds) {
        var latch = reportLatch;
        // If no report was ever started, there is nothing to wait for and the method returns at
        // once.
        if (null == latch) return;
        try {
            latch.await(timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unused")
    public static void setQuitPromptSuppressed(boolean value) {
        quitPromptSuppressed = value;
    }

    public static boolean isQuitPromptEnabled() {
        // Read in finishReport to decide whether to ask the user to quit or continue after a
        // report.
        return !quitPromptSuppressed;
    }

    @Override
    @SuppressWarnings("CallToThreadDumpStack")
    public void uncaughtException(Thread t, Throwable e) {
        if (isIgnorableException(e)) {
            Log.warning("Ignoring known Java problem", e);
        } else {
            ErrorReporter.report(e);
        }
    }

    private boolean isIgnorableException(Throwable e) {
        var s = getStackTraceText(e);

        // While the maintenance flag is set, every exception counts as ignorable, whatever its
        // stack trace.
        if (Preferences.getBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS)) {
            Log.warning("Ignoring exceptions during the database maintenance operation, most likely caused by locking of table columns.", e);
            return true;
        } else {
            // The other cases are matched by substring against the full printed stack trace, which
            // includes the exception class, its message and each frame.
            return s.contains("apple.awt.CWindow.displayChanged")
                    || s.contains("org.jdesktop.swingx.rollover.RolloverProducer.updateRollover")
                    || s.contains("Buffers have not been created")
                    || s.contains("java.awt.IllegalComponentStateException");
        }
    }

    private String getStackTraceText(Throwable e) {
        var writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private void printStackTraceElements(PrintWriter out, StackTraceElement[] stackTraceElements) {
        for (var line : stackTraceElements) {
            out.println("\tat " + line);
        }
    }

    public void sendCrashReport(final ErrorInfo crashInfo, final String emailAddress, final String description) {
        sendCrashReport(crashInfo, emailAddress, description, new ArrayList<>());
    }

    public void sendCrashReport(final ErrorInfo crashInfo,
                                final String emailAddress,
                                final String description,
                                final List<File> files) {
        var latch = new CountDownLatch(1);
        // Published before the worker starts, so a caller of awaitReport sees this latch even
        // while the upload is still running.
        reportLatch = latch;

        final var crashDialog = ProgressDialog2.create((Window) null, "Crash Reporter", translate("errorreporter.sending"));
        // Posted to the event thread so the dialog is shown there whatever thread called this
        // method.
        SwingUtilities.invokeLater(() -> crashDialog.setVisible(true));

        var worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                var connection = new URL(AppConfig.getProperty("crash_reporter_url")).openConnection();
                connection.setDoOutput(true);
                // Opening the output stream sends the request, and the reply is read only after
                // the writer is closed.
                OutputStream outputStream = connection.getOutputStream();
                var outputStreamWriter = new OutputStreamWriter(outputStream, Charsets.UTF_8);
                BufferedWriter writer = new BufferedWriter(outputStreamWriter);
                PrintWriter printWriter = new PrintWriter(writer);

                crashInfo.getErrorException().printStackTrace(printWriter);
                printWriter.println();

                // Blank email addresses and descriptions are swapped for fixed placeholder text so
                // the report lines are never empty.
                printWriter.println("Email address: " + (StringUtils.isBlank(emailAddress) ? " Not specified" : emailAddress));
                for (var entry : crashInfo.getState().entrySet()) {
                    printWriter.println(entry.getKey() + " = " + entry.getValue());
                }
                printWriter.println();

                printWriter.println("Crash description: " + (StringUtils.isBlank(description) ? "No description given by user." : description));
                printWriter.println();

                for (var entry : System.getProperties().entrySet()) {
                    printWriter.println(entry.getKey() + " = " + entry.getValue());
                }
                printWriter.println();

                var traces = Thread.getAllStackTraces();
                for (var thread : traces.keySet()) {
                    printWriter.println(thread);
                    printStackTraceElements(printWriter, traces.get(thread));
                    printWriter.println();
                }

                printWriter.println(Preferences.getInstance().getAllPreferencesAsString());
                printWriter.println();

                File file = new File(AppConstants.LOG_FILE_PATH);
                // A missing or zero-length log file is skipped, and only the blank line after this
                // block is written.
                if (file.exists() && file.length() > 0) {
                    printWriter.println("-----------------------------------------------------------------------------------");
                    printWriter.println("Log file: ");
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    printWriter.println(new String(bytes, Charsets.UTF_8));
                    printWriter.println("-----------------------------------------------------------------------------------");
                }
                printWriter.println();

                // Attachments go through both the text writer and the raw stream, so they can be
                // written as text or as bytes.
                AttachmentWriter.writeAttachments(printWriter, outputStream, files);

                printWriter.close();

                // The server's reply is read to the end and echoed to standard output; reading it
                // also waits for the upload to complete.
                var reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String s;
                while ((s = reader.readLine()) != null) {
                    System.out.println(s);
                }
                reader.close();

                return null;
            }

            @Override
            protected void done() {
                // done also runs when doInBackground threw, so the outcome is checked before the
                // success message is shown.
                try {
                    finishReport();
                } finally {
                    // Counted down in finally, so awaitReport returns even if showing the dialogs
                    // throws.
                    latch.countDown();
                }
            }

            private void finishReport() {
                crashDialog.setVisible(false);
                boolean sent = true;
                try {
                    get();
                } catch (Exception e) {
                    sent = false;
                    Log.warning("Crash report could not be sent", e);
                }
                if (sent) {
                    MessageDialogs.showWarning(null, translate("errorreporter.errorreportwassent"), "", translate("button.ok"));
                }

                // When the quit prompt is suppressed, the app keeps running without asking and
                // without resetting ErrorReporter.
                if (!isQuitPromptEnabled()) {
                    return;
                }

                var quit = MessageDialogs.confirmQuestion(Launcher.getInstance().getMainFrame(),
                        translate("errorreporter.confirm.quitorcontinue", AppConstants.APP_NAME),
                        translate("errorreporter.confirm.continuewarning"),
                        translate("errorreporter.confirm.quit"),
                        translate("errorreporter.confirm.continue"));

                if (quit) {
                    // When IS_SSD is false, license usage is recorded and the thread waits 1.2
                    // seconds before exiting; an exception from either step does not prevent the
                    // exit.
                    if (!AppConstants.IS_SSD) {
                        try {
                            LicenseManager.recordLicenseUsage();
                            Thread.sleep(1200);
                        } catch (Exception e) {
                        }
                    }
                    System.exit(1);
                } else {
                    // Continuing resets ErrorReporter's state, so later errors are reported again.
                    ErrorReporter.reset();
                }
            }
        };
        worker.execute();
    }
}
