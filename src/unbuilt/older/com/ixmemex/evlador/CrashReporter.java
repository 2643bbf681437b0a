/*
 * Handles uncaught exceptions by dropping stack traces that match a few known platform problems
 * and passing the rest to ErrorReporter. sendCrashReport writes a plain-text report to the
 * crash-report URL on a SwingWorker thread while a wait dialog is shown. The report holds the
 * exception trace, email, report details, description, system properties, every thread's stack,
 * preferences and the log file. When the worker finishes, done runs on the event thread: it hides
 * the dialog, confirms success when it can, and asks the user whether to keep running or exit.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.forms.IndefiniteWaitDialog;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ErrorReport;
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
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.StringUtils;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    public void uncaughtException(Thread t, Throwable e) {
        // Known problems are logged as warnings and never reach ErrorReporter.
        if (isKnownProblem(e)) {
            Log.warning("Ignoring known Java problem", e);
            return;
        }
        ErrorReporter.report(e);
    }

    private boolean isKnownProblem(Throwable e) {
        // Matching runs on the full printed trace, which includes the messages and the "Caused by"
        // sections. A phrase such as "Buffers have not been created" therefore matches anywhere in
        // the cause chain.
        String stackTraceText = getStackTraceText(e);
        return stackTraceText.contains("apple.awt.CWindow.displayChanged") ||
               stackTraceText.contains("org.jdesktop.swingx.rollover.RolloverProducer.updateRollover") ||
               stackTraceText.contains("Buffers have not been created") ||
               stackTraceText.contains("java.awt.IllegalComponentStateException");    }

    private String getStackTraceText(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Prints frames in the same "\tat " form that printStackTrace uses, so thread dumps read like
     * exception traces.
     */
    private void writeStackTrace(PrintWriter writer, StackTraceElement[] stackElements) {
        for (StackTraceElement stackElement : stackElements) {
            writer.println("\tat " + stackElement);
        }
    }

    public void sendCrashReport(final ErrorReport errorReport, final String email, final String description) {
        // The dialog has no owner window. It is shown through invokeLater so that it becomes
        // visible on the event thread.
        final IndefiniteWaitDialog waitDialog = IndefiniteWaitDialog.createForWindow((Window) null, "Crash Reporter", Messages2.getMessage("errorreporter.sending"));
        SwingUtilities.invokeLater(() -> waitDialog.setVisible(true));
        (new SwingWorker<Void, Void>() {
            protected Void doInBackground() throws Exception {
                URL url = new URL("https://crash-reports.example/crashreporter");
                URLConnection connection = url.openConnection();

                // Must be set before getOutputStream. For HTTP it turns the request into a POST.
                connection.setDoOutput(true);

                final OutputStream outputStream = connection.getOutputStream();
                PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream, Charsets.UTF_8)));
                errorReport.getThrowable().printStackTrace(writer);
                writer.println();
                // A blank or null email is written as " Not specified", including the leading
                // space.
                writer.println("Email address: " + (StringUtils.isBlank(email) ? " Not specified" : email));
                for (Map.Entry<String, String> entry : errorReport.getDetails().entrySet()) {
                    writer.println(entry.getKey() + " = " + entry.getValue());
                }
                writer.println();
                writer.println("Crash description: " + (StringUtils.isBlank(description) ? "No description given by user." : description));
                writer.println();
                Properties properties = System.getProperties();
                for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                    writer.println(entry.getKey() + " = " + entry.getValue());
                }
                writer.println();
                // A snapshot of every live thread at this moment, including this worker thread.
                Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
                for (Thread thread : stackTraces.keySet()) {
                    writer.println(thread);
                    writeStackTrace(writer, stackTraces.get(thread));
                    writer.println();
                }
                writer.println(Preferences.getInstance().getAllPreferencesAsString());
                writer.println();
                File logFile = new File(AppSettings.LOG_FILE);
                // The log is added only if it exists and is non-empty. It is read fully into
                // memory.
                if (logFile.exists() && logFile.length() > 0) {
                    writer.println("-----------------------------------------------------------------------------------");
                    writer.println("Log file: ");
                    byte[] encoded = Files.readAllBytes(logFile.toPath());
                    writer.println(new String(encoded, Charsets.UTF_8));
                    writer.println("-----------------------------------------------------------------------------------");
                }
                writer.println();
                // Closing flushes the buffered writer and finishes the request body, which must
                // happen before the response is read.
                writer.close();

                // Response lines are only echoed to standard output and decoded with the platform
                // default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                String line;
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                }

                reader.close();
                return null;
            }

            // Runs on the event thread after doInBackground ends, whether or not it succeeded.
            protected void done() {
                waitDialog.setVisible(false);
                try {
                    get();
                    DialogUtils.showInfoDialog(null, Messages2.getMessage("errorreporter.errorreportwassent"), "", Messages2.getMessage("button.ok"));
                } catch (Exception ex) {
                    Log.warning("Crash report could not be sent", ex);
                }
                // Reached both after success and after failure. A false result resets
                // ErrorReporter and keeps the application running. A true result exits with status
                // 1.
                if (!DialogUtils.showConfirmDialog(Launcher.getInstance().getMainFrame(), Messages2.getMessage("errorreporter.confirm.quitorcontinue", AppSettings.APP_NAME), Messages2.getMessage("errorreporter.confirm.continuewarning"), Messages2.getMessage("errorreporter.confirm.quit"), Messages2.getMessage("errorreporter.confirm.continue"))) {
                    ErrorReporter.reset();
                } else {
                    System.exit(1);
                }
            }

        }).execute();
    }

}
