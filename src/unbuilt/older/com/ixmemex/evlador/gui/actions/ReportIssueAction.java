/*
 * Collects a diagnostic report and posts it to a remote issue reporter. actionPerformed shows the
 * report dialog, fills in the email once the dialog is visible, and stops unless the user
 * confirms. sendReport then shows a wait dialog and runs a worker. The worker streams a plain-text
 * report over an HTTP connection: product, email, comments, networks, preferences, processes,
 * table windows, logs, memory use and console output. It echoes the server reply to standard
 * output and ends by hiding the wait dialog and showing either a sent message or a failure
 * warning.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.dialogs.ReportIssueDialog;
import com.ixmemex.evlador.gui.forms.IndefiniteWaitDialog;
import com.ixmemex.evlador.gui.hud.HudDiagnosticsWindow;
import com.ixmemex.evlador.gui.muckedcards.TableWindowState;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.process.OSProcess;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ConsoleScreen;
import com.ixmemex.evlador.util.SystemInfo;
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

public class ReportIssueAction extends AbstractAction {

    /**
     * The cap on older log files is 1024 * 1024 * 20 = 20,971,520 bytes. A single file of that
     * size or more is replaced by a note, and once the included older logs total this much, no
     * further files are added.
     */
    public static long MAX_PREVIOUS_LOG_BYTES = 1024 * 1024 * 20 ;   // 20 MB

    public ReportIssueAction() {
        super(Messages2.getMessage("menu.help.reportissue"));
    }

    /**
     * Runs the action with a null event, which actionPerformed never reads.
     */
    public static void main(String[] args) {
        new ReportIssueAction().actionPerformed(null);
    }

    public void actionPerformed(ActionEvent event) {
        final JFrame parent = Launcher.getInstance().getMainFrame();
        final ReportIssueDialog dialog = new ReportIssueDialog(parent);
        // Pinning the minimum size to the preferred size keeps the dialog from being shrunk below
        // its laid-out content.
        dialog.setMinimumSize(dialog.getPreferredSize());
        dialog.pack();
        // The email is filled in from componentShown, that is, only once the dialog is actually on
        // screen.
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent componentEvent) {
                dialog.prefillEmail();
            }
        });
        WindowUtils.showCentered(dialog);
        // The confirmation is read straight after showing, so the dialog has to be closed by this
        // point for the answer to be set.
        if (!dialog.isConfirmed()) return;
        final String email = dialog.getEmail();

        sendReport(dialog.getComments(), email, dialog.getSelectedNetworks(), dialog.isIncludeOldLogs());
    }

    /**
     * certainLogsWanted decides whether up to five numbered older log files follow the current log
     * in the report.
     */
    public void sendReport(final String comments, final String email, final String selectedNetworks, final boolean certainLogsWanted) {
        final IndefiniteWaitDialog dialog = IndefiniteWaitDialog.createForWindow(Launcher.getInstance().getMainFrame(),
                                                                                 "Issue Reporter",
                                                                                 Messages2.getMessage("reportanissue.sending"));
        // Showing is deferred to a later event, so this method goes on to start the worker first;
        // if the wait dialog is modal, showing it directly would block here until it closed.
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

            // Writes the whole report as the request body and then reads the reply. Because output
            // is enabled, an HTTP connection sends this as a POST.
            protected Void send() throws IOException {
                URL url = new URL("https://reports.example/issuereporter");
                URLConnection connection = url.openConnection();
                connection.setDoOutput(true);

                // The raw stream is kept so log files can be copied byte for byte, while the
                // writer chain over it encodes the text as UTF-8.
                OutputStream out = connection.getOutputStream();
                OutputStreamWriter outWriter = new OutputStreamWriter(out, Charsets.UTF_8);
                BufferedWriter bufferedWriter = new BufferedWriter(outWriter);
                PrintWriter outputWriter = new PrintWriter(bufferedWriter);

                outputWriter.println("product: " + AppSettings.APP_NAME_WITH_VERSION);
                outputWriter.println();
                outputWriter.println("email: " + email);
                outputWriter.println();
                outputWriter.println("comments:");
                outputWriter.println(comments);
                outputWriter.println();
                outputWriter.println("networks:");
                outputWriter.println(selectedNetworks);
                outputWriter.println();
                outputWriter.println("console:");

                String timeRunning = AppDiagnostics.getUptime2();
                String user = LicenseManager.describeUser();

                outputWriter.println(AppSettings.APP_NAME + " log");
                outputWriter.println();
                outputWriter.println("Time running: " + timeRunning);
                outputWriter.println("Username: " + user);
                outputWriter.println();
                outputWriter.println(Preferences.getInstance().getAllPreferencesAsString());
                outputWriter.println();
                outputWriter.println("Operating System Processes:");
                outputWriter.println("==================");
                for (OSProcess process : OSProcess.listAll()) {
                    outputWriter.println("pid=" + process.getPid() + ", command='" + process.getCommand() + "'");
                }
                outputWriter.println("==================");
                outputWriter.println();
                outputWriter.println("Operating System Windows:");
                outputWriter.println("==================");
                List<TableWindowState> states = HudDiagnosticsWindow.collectWindowInfo();
                for (TableWindowState state : states) {
                    outputWriter.println(state);
                }
                outputWriter.println("==================");
                outputWriter.println();
                // The writer must be flushed before raw log bytes go to out; otherwise text still
                // buffered in the PrintWriter and BufferedWriter would end up after the logs.
                outputWriter.flush();
                writeLogs(out, certainLogsWanted);
                outputWriter.flush();
                outputWriter.println();
                outputWriter.println("Memory Usage: " + SystemInfo.getMemoryUsage());
                outputWriter.println();
                outputWriter.println("System internal information:");
                // The console screen is bound to the report writer, so whatever clearScreen emits
                // lands in the report under the heading above.
                ConsoleScreen console = ConsoleScreen.create(outputWriter);
                console.clearScreen();
                outputWriter.println();
                outputWriter.flush();
                // Closing ends the request body; getInputStream then completes the request and
                // waits for the reply.
                outputWriter.close();
                // Reply lines are only echoed to standard output and their content is not checked,
                // so only an IOException counts as a failed send.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) System.out.println(inputLine);
                in.close();
                return null;
            }

            // Sends the current log in full. If older logs are wanted, it adds base_1.log through
            // base_5.log, where base is the current name up to the first ".log"; for example
            // "app.log" gives "app_1.log" to "app_5.log". Missing, non-regular or empty files are
            // skipped. Trace with sizes 15, 8 and 25 MB: the first is copied (total 15), the
            // second is copied because 8 is below the cap (total 23), and the third is skipped
            // silently because the total has reached the cap.
            private void writeLogs(final OutputStream out, boolean certainLogsWanted) throws IOException {
                final String fileName = AppSettings.LOG_FILE;
                out.write("==================\r\n".getBytes(StandardCharsets.UTF_8));
                out.write(("Current log file: " + fileName + "\r\n").getBytes(StandardCharsets.UTF_8));
                Files.copy((new File(fileName)).toPath(), out);
                if (certainLogsWanted) {
                    long totalLogLength = 0;
                    int logExtensionStartIndex;
                    // If ".log" is absent, or the name starts with it, no older logs are added
                    // even when they were requested.
                    if ((logExtensionStartIndex = fileName.indexOf(".log")) > 0) {
                        String fileBase = fileName.substring(0, logExtensionStartIndex);
                        File logFile;
                        for(int i = 1; i <= 5 ; i++){
                            String logFileName = fileBase + "_" + i + ".log";
                            logFile = new File(logFileName);
                            // The running total is checked before the header is written, so once
                            // the cap is reached, later files leave no trace in the report.
                            if(!logFile.exists() || !logFile.isFile() || logFile.length() <= 0 || totalLogLength >= MAX_PREVIOUS_LOG_BYTES) continue;
                            out.flush();
                            out.write("==================\r\n".getBytes(StandardCharsets.UTF_8));
                            out.write(("Previous log file: " + logFile.getName() + "\r\n").getBytes(StandardCharsets.UTF_8));
                            // A file under the cap is always copied, so the total can exceed it;
                            // for example, two 15 MB files give 30 MB.
                            if(logFile.length() < MAX_PREVIOUS_LOG_BYTES ) {
                                Files.copy(logFile.toPath(), out);
                                totalLogLength += logFile.length();
                            }
                            else {
                                out.write(("Not included, log file over 20 MB : " + logFile.length() + " bytes.\r\n").getBytes(StandardCharsets.UTF_8));
                            }
                        }
                    }
                } else {
                    out.flush();
                    out.write("==================\r\n".getBytes(StandardCharsets.UTF_8));
                    out.write("Older log files not sent.\r\n".getBytes(StandardCharsets.UTF_8));
                    out.write("==================\r\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }

            @Override
            protected void done() {
                // Runs on the event thread after the send finishes or fails, and hides the wait
                // dialog in both cases.
                dialog.setVisible(false);
                try {
                    get();

                    JOptionPane.showMessageDialog(null, Messages2.getMessage("reportanissue.sent"));

                } catch (InterruptedException ignored) {
                } catch (ExecutionException e) {
                    // The ExecutionException message is its cause's toString, so the warning shows
                    // the IOException class and text.
                    DialogUtils.showWarningDialog(null, Messages2.getMessage("reportanissue.failed"), e.getMessage(),
                                                  Messages2.getMessage("button.close"));
                }
            }

            @Override
            protected Void doInBackground() throws IOException {
                return send();
            }
        };
        worker.execute();
    }
}
