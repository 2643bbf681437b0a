/*
 * Collects an issue report from the user and uploads it to the URL in the issue_reporter_url
 * setting. showReportDialog runs the dialog and hands its email, comments, networks, old-log
 * choice and files to sendReport, but only when the dialog reports the issue as sent. sendReport
 * builds the request body on a SwingWorker thread: labelled text sections first, then the raw
 * bytes of the log files, then memory and system details, then attachments. done() runs on the
 * Swing event thread, hides the progress dialog and shows either a sent message or an error
 * holding the failure's message.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.hud.HudDiagnostics;
import com.ixmemex.evlador.gui.dialogs.ReportIssueDialog;
import com.ixmemex.evlador.gui.forms.ProgressDialog2;
import com.ixmemex.evlador.gui.muckedhands.OsWindow;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.process.ProcessInfo2;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.AttachmentWriter;
import com.ixmemex.evlador.util.DefaultFolderPath;
import com.ixmemex.evlador.util.ConsoleScreen;
import com.ixmemex.evlador.web.WebErrorLog;
import com.ixmemex.evlador.web.WebScreenFlags;
import com.google.common.base.Charsets;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

@SuppressWarnings("Duplicates")
public class ReportIssueAction extends AbstractAction {

    /**
     * 20,971,520 bytes is 20 × 1024 × 1024. writeLogFiles uses it as the size an older log must
     * stay below, and also as the running total that stops further older logs.
     */
    public static long MAX_LOGFILE_SIZE = 20_971_520L; // 20 MB

    public static void main(String[] args) {
        // A null event works because actionPerformed never reads it; the dialog opens with no
        // prefilled comment and no auto-send.
        new ReportIssueAction().actionPerformed(null);
    }

    public ReportIssueAction() {
        super(Translations.translate("menu.help.reportissue"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        showReportDialog(null, false);
    }

    public void showReportDialog(String comment, boolean autoSend) {
        final JFrame parent = Launcher.getInstance().getMainFrame();
        final ReportIssueDialog dialog = new ReportIssueDialog(parent);
        // setComments runs only when there is a comment to prefill or auto-send is requested, so a
        // plain menu click leaves the dialog's own defaults in place.
        if (comment != null || autoSend) {
            dialog.setComments(comment, autoSend);
        }
        // Setting the minimum size to the preferred size keeps the dialog from being resized
        // smaller than its laid-out content.
        dialog.setMinimumSize(dialog.getPreferredSize());
        dialog.pack();

        // prefillEmail runs each time the dialog becomes visible, not when it is built.
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                dialog.prefillEmail();
            }
        });
        WindowHelper.packAndShow(dialog);
        // isSent is read as soon as packAndShow returns; when it is false the method returns
        // without reading any fields or uploading.
        if (!dialog.isSent()) {
            return;
        }
        final String email = dialog.getEmail();
        final String comments = dialog.getComments();
        final String networks = dialog.getSelectedNetworks();
        final boolean includeOldLogs = dialog.isIncludeOldLogs();
        final List<File> files = dialog.getFiles();

        sendReport(comments, email, networks, includeOldLogs, files);
    }

    public void sendReport(final String comments, final String email, final String networks, final boolean includeOldLogs,
                           final List<File> files) {
        final ProgressDialog2 progressDialog = ProgressDialog2.create(Launcher.getInstance().getMainFrame(), "Issue Reporter", Translations.translate("reportanissue.sending"));
        // The progress dialog is shown through invokeLater, so it appears on the Swing event
        // thread while the worker runs; done() hides it again.
        SwingUtilities.invokeLater(() -> progressDialog.setVisible(true));

        new SwingWorker<Void, Void>() {

            // Runs on the worker thread, called from doInBackground. Any exception thrown here
            // reaches done() wrapped in an ExecutionException.
            protected Void send()
                    throws IOException {
                URL url = new URL(AppConfig.getProperty("issue_reporter_url"));
                URLConnection urlConnection = url.openConnection();
                urlConnection.setDoOutput(true);

                OutputStream outputStream = urlConnection.getOutputStream();
                // Text written through printWriter is UTF-8 encoded and buffered. writeLogFiles
                // and AttachmentWriter also write straight to outputStream, which bypasses this
                // buffer.
                OutputStreamWriter writer = new OutputStreamWriter(outputStream, Charsets.UTF_8);
                BufferedWriter bufferedWriter = new BufferedWriter(writer);
                PrintWriter printWriter = new PrintWriter(bufferedWriter);

                printWriter.println("product: " + AppConstants.productName);
                printWriter.println();
                printWriter.println("email: " + email);
                printWriter.println();
                printWriter.println("comments:");
                printWriter.println(comments);
                printWriter.println();
                printWriter.println("networks:");
                printWriter.println(networks);
                printWriter.println();

                // console log
                printWriter.println("console:");
                String upTime = AppDiagnostics.getUptime();
                String displayName = LicenseManager.getDisplayName();
                printWriter.println(AppConstants.appName + " log");
                printWriter.println();
                printWriter.println("Time running: " + upTime);
                printWriter.println("Username: " + displayName);
                printWriter.println();

                printWriter.println(Preferences.getInstance().getAllPreferencesAsString());
                printWriter.println();

                printWriter.println("Operating System Processes:");
                printWriter.println("==================");
                for (ProcessInfo2 p : ProcessInfo2.listProcesses()) {
                    printWriter.println("pid=" + p.getPid() + ", command='" + p.getPath() + "'");
                }
                printWriter.println("==================");
                printWriter.println();

                printWriter.println("Operating System Windows:");
                printWriter.println("==================");
                for (OsWindow window : HudDiagnostics.collectWindowDiagnostics()) {
                    printWriter.println(window);
                }
                printWriter.println("==================");
                printWriter.println();

                // The web screens section is written only when WebScreenFlags.isV9Enabled() is
                // true. buildReport's text is written with print, so no line break is added before
                // the closing separator.
                if (WebScreenFlags.isV9Enabled()) {
                    printWriter.println("Web screens:");
                    printWriter.println("==================");
                    printWriter.print(WebErrorLog.buildReport());
                    printWriter.println("==================");
                    printWriter.println();
                }

                // This flush moves all buffered text into outputStream before writeLogFiles writes
                // raw bytes to it; without it the log bytes would land ahead of the text sections.
                printWriter.flush();

                writeLogFiles(outputStream, includeOldLogs);

                printWriter.flush();

                printWriter.println();
                printWriter.println("Memory Usage: " + DefaultFolderPath.memoryUsage());
                printWriter.println();

                printWriter.println("System internal information:");
                ConsoleScreen.create(printWriter).clearScreen();
                printWriter.println();
                // The text is flushed into the stream before AttachmentWriter, which is given both
                // the writer and the raw stream.
                printWriter.flush();

                AttachmentWriter.writeAttachments(printWriter, outputStream, files);

                // Closing the writer also closes the output stream, which ends the request body.
                // The response is then read line by line and echoed to standard output.
                printWriter.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                }
                reader.close();

                return null;
            }

            // Writes the log files as raw bytes straight to the connection's stream, each under a
            // UTF-8 header line ending in CRLF. The current log file is copied in full whatever
            // its size.
            private void writeLogFiles(final OutputStream outputStream, final boolean includeOldLogs) throws IOException {
                String currentLogFileName = AppConstants.currentLogFile;
                outputStream.write("==================\r\n".getBytes(StandardCharsets.UTF_8));
                outputStream.write(("Current log file: " + currentLogFileName + "\r\n").getBytes(StandardCharsets.UTF_8));
                File currentLogFile = new File(currentLogFileName);
                Files.copy(currentLogFile.toPath(), outputStream);

                if (includeOldLogs) {
                    int n;
                    long totalBytesIncluded = 0;
                    // Older logs are looked up only when .log appears after the name's first
                    // character. The text before the first .log becomes the prefix, so app.log
                    // leads to app_1.log through app_5.log.
                    if ((n = currentLogFileName.indexOf(".log")) > 0) {
                        String prefix = currentLogFileName.substring(0, n);
                        for (int i = 1; i <= 5; ++i) {
                            String logFileName = prefix + "_" + i + ".log";
                            File logFile = new File(logFileName);
                            // A file is considered only if it exists, is a non-empty regular file,
                            // and the running total is still below the limit. The total is checked
                            // before a file is added, so with 15 MB already included a further 15
                            // MB file is still copied, for 30 MB in all.
                            if (logFile.exists() && logFile.isFile() && logFile.length() > 0L && totalBytesIncluded < MAX_LOGFILE_SIZE) {
                                outputStream.flush();
                                outputStream.write("==================\r\n".getBytes(StandardCharsets.UTF_8));
                                outputStream.write(("Previous log file: " + logFile.getName() + "\r\n").getBytes(StandardCharsets.UTF_8));
                                // A file of 20 MB or more is not copied. Only its header and a
                                // line with its byte count are sent, and it does not add to the
                                // total.
                                if (logFile.length() < MAX_LOGFILE_SIZE) {
                                    Files.copy(logFile.toPath(), outputStream);
                                    totalBytesIncluded += logFile.length();
                                } else {
                                    String message = "Not included, log file over 20 MB : " + logFile.length() + " bytes." + "\r\n";
                                    outputStream.write(message.getBytes(StandardCharsets.UTF_8));
                                }
                            }
                        }
                    }
                } else {
                    outputStream.flush();
                    outputStream.write("==================\r\n".getBytes(StandardCharsets.UTF_8));
                    outputStream.write("Older log files not sent.\r\n".getBytes(StandardCharsets.UTF_8));
                    outputStream.write("==================\r\n".getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                }
            }

            @Override
            protected void done() {
                progressDialog.setVisible(false);
                try {
                    get();
                    // get() rethrows a failure from send as an ExecutionException, so this message
                    // appears only after the whole upload and response read have finished.
                    JOptionPane.showMessageDialog(null, Translations.translate("reportanissue.sent"));
                } catch (InterruptedException ignore) {
                } catch (ExecutionException e1) {
                    // The error dialog shows the wrapped exception's message. If the wait is
                    // interrupted, neither dialog is shown.
                    MessageDialogs.showError(
                            null,
                            Translations.translate("reportanissue.failed"),
                            e1.getMessage(),
                            Translations.translate("button.close"));
                }
            }

            @Override
            protected Void doInBackground() throws IOException {
                return send();
            }

        }.execute();
    }

}
