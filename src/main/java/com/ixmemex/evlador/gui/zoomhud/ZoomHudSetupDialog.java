/*
 * Writes the audit configuration that the poker client reads, then guides the user through
 * restarting the client. showSetupDialog first writes the file through configureWithRetry, which
 * keeps retrying after macOS App Management denials until the write succeeds or the user gives up.
 * Only after a successful write does it build a modal three-step dialog. A single-thread scheduler
 * checks the process list every second for the client's process id; once the id is gone, it marks
 * step two done and enables the quit button on the Swing thread, then shuts itself down. Closing
 * the dialog also stops the scheduler.
 */
package com.ixmemex.evlador.gui.zoomhud;

import com.ixmemex.evlador.gui.CrossIcon;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.CheckIcon;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.process.ProcessInfo2;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.WindowsSystemUtils;
import com.ixmemex.evlador.util.AppConstants;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnmappableCharacterException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

import org.apache.commons.lang3.SystemUtils;

public class ZoomHudSetupDialog {

    /**
     * The colour used for step labels marked done; steps not done use red.
     */
    private static final Color OK_COLOR = new Color(0, 158, 17);

    /**
     * Passed to the macOS "open" command by openAppManagementSettings.
     */
    static final String APP_MANAGEMENT_URL = "x-apple.systempreferences:com.apple.preference.security?Privacy_AppBundles";

    public static void showSetupDialog(Window owner, String clientDisplayName, Path auditPath, Path auditFile, long taskId) {
        // Must run on the event dispatch thread, because it builds Swing components and then
        // blocks in a modal dialog.
        WindowHelper.checkEventDispatchThread();

        // Attempt in-app (silent) configuration first. On macOS the write can be
        // blocked by System Settings > Privacy & Security > App Management, giving
        // a FileSystemException with reason "Operation not permitted"; that is
        // recoverable by granting the application App Management and trying again.
        if (!configureWithRetry(owner, clientDisplayName, auditPath, auditFile)) {
            // A failure here has already been reported by configureWithRetry, or the user
            // cancelled, so no steps dialog is shown.
            return;
        }

        JLabel statusLabel1 = new JLabel();
        // Step one, writing the file, is already done when this line runs. Step two starts as not
        // done and is updated by the poller below.
        setStepStatus(statusLabel1, true);
        String step1 = Translations.get("diagnostics.zoomhud.step1", clientDisplayName);
        Box step1Box = BoxBuilder.horizontal()
                .add(new JLabel("<html>" + step1))
                .glue()
                .horizontalStrut(20)
                .add(statusLabel1)
                .build();

        JLabel statusLabel2 = new JLabel();
        setStepStatus(statusLabel2, false);
        String step2 = Translations.get("diagnostics.zoomhud.step2", clientDisplayName);
        Box step2Box = BoxBuilder.horizontal()
                .add(new JLabel("<html>" + step2))
                .glue()
                .horizontalStrut(20)
                .add(statusLabel2)
                .build();

        String step3 = Translations.get("diagnostics.zoomhud.step3", AppConstants.APP_NAME);
        Box step3Box = BoxBuilder.horizontal()
                .add(new JLabel("<html>" + step3))
                .build();

        JButton quitButton = new JButton(new AbstractAction(Translations.get("diagnostics.zoomhud.quitpokercopilot", AppConstants.APP_NAME)) {
            public void actionPerformed(ActionEvent e) {
                // Ends the whole JVM with status 0.
                System.exit(0);
            }
        });
        // Stays disabled until the poller sees that the client process is gone.
        quitButton.setEnabled(false);

        String mustExit = Translations.get("diagnostics.zoomhud.mustexit", clientDisplayName);
        JLabel quitLabel = new JLabel(mustExit);
        quitLabel.setForeground(Color.RED);
        Box quitBox = BoxBuilder.horizontal()
                .glue()
                .add(quitLabel)
                .build();

        Box box = BoxBuilder.vertical()
                .border(BorderFactory.createEmptyBorder(10, 10, 10, 10))
                .add(step1Box)
                .verticalStrut(20)
                .add(step2Box)
                .add(quitBox)
                .verticalStrut(10)
                .add(step3Box)
                .verticalStrut(20)
                .add(ButtonBarFactory.buildRightAlignedBar(quitButton))
                .build();

        String windowTitle = Translations.get("diagnostics.zoomhud.configurepokerroom", clientDisplayName);
        // APPLICATION_MODAL blocks the application's other windows, and setVisible below returns
        // only once this dialog closes.
        JDialog dialog = new JDialog(owner, windowTitle, Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setContentPane(box);
        // Excluding the dialog from application-modal blocking keeps it usable even while another
        // application-modal dialog is open.
        dialog.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);

        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        // The first check runs after one second and then once per second. Returning early keeps
        // the polling going while the id is still listed.
        executor.scheduleAtFixedRate(() -> {
            if (hasTaskWithId(taskId)) {
                return;
            }
            // The poller runs on the scheduler thread, so the Swing updates are posted to the
            // event dispatch thread.
            SwingUtilities.invokeLater(() -> {
                setStepStatus(statusLabel2, true);
                // Clears the red warning that the client must exit.
                quitLabel.setText(" ");
                quitButton.setEnabled(true);
            });
            // Shutting down on the first check that finds the process gone stops further runs, so
            // the UI update is posted only once.
            executor.shutdown();
        }, 1, 1, TimeUnit.SECONDS);

        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Stops the polling when the user closes the dialog before the client exits;
                // without this, the scheduler thread would keep running.
                executor.shutdown();
            }
        });

        dialog.setVisible(true);
    }

    /**
     * Attempts to write the audit file. A recoverable macOS App Management
     * permission denial prompts the user to grant it and retry; any other
     * failure is logged and shown to the user.
     *
     * @return true if the audit file was configured successfully.
     */
    private static boolean configureWithRetry(Window owner, String clientDisplayName, Path auditPath, Path auditFile) {
        String openSettings = Translations.get("diagnostics.zoomhud.appmanagement.opensettings");
        String tryAgain = Translations.get("diagnostics.zoomhud.appmanagement.tryagain");
        // Only success, a cancel or a non-App-Management error leaves this loop.
        while (true) {
            try {
                writeAuditFile(auditPath, auditFile);
                return true;
            } catch (Exception e) {
                // Built before the branch because both the warning log and the error dialog use
                // it.
                String localised = getLocalisedMessage(clientDisplayName);
                if (isAppManagementDenied(e)) {
                    Log.warning(localised + " macOS App Management refused the write: " + e.getMessage());
                    Object choice = MessageDialogs.askWithOptionsWidth(owner,
                            Translations.get("diagnostics.zoomhud.appmanagement.title", AppConstants.APP_NAME, clientDisplayName),
                            Translations.get("diagnostics.zoomhud.appmanagement.body", AppConstants.APP_NAME, clientDisplayName),
                            new String[]{openSettings, tryAgain},
                            Translations.get("button.cancel"),
                            460);
                    // After opening System Settings or choosing to try again we loop to retry; any other choice aborts.
                    if (openSettings.equals(choice)) {
                        // After opening the settings page, the loop retries the write at once; if
                        // access has not been granted yet, the prompt appears again.
                        openAppManagementSettings();
                    } else if (!tryAgain.equals(choice)) {
                        // Cancel, closing the prompt, or any other choice ends the attempt without
                        // writing.
                        return false;
                    }
                } else {
                    Log.error(localised, e);
                    MessageDialogs.showError(owner, localised, e.getMessage(), Translations.get("button.close"));
                    // Any error other than an App Management denial is logged with its stack
                    // trace, shown once, and not retried.
                    return false;
                }
            }
        }
    }

    private static String getLocalisedMessage(String clientDisplayName) {
        return Translations.get("diagnostics.zoomhud.unabletoconfigure", clientDisplayName);
    }

    /**
     * True on macOS if the failure is a FileSystemException with reason
     * "Operation not permitted" that is not an AccessDeniedException, i.e. the
     * write was refused by App Management rather than by ordinary file
     * permissions.
     */
    static boolean isAppManagementDenied(Throwable e) {
        // AccessDeniedException is a subclass of FileSystemException, so it is excluded to send
        // ordinary permission denials down the error path. The reason must match the text exactly.
        return SystemUtils.IS_OS_MAC
                && e instanceof FileSystemException
                && !(e instanceof AccessDeniedException)
                && "Operation not permitted".equals(((FileSystemException) e).getReason());
    }

    /**
     * Opens the macOS Privacy &amp; Security &gt; App Management page using the
     * {@code x-apple.systempreferences:} link. Best-effort; failures are logged.
     */
    private static void openAppManagementSettings() {
        try {
            // start launches "open" without waiting for it, so its exit status is not checked.
            // Only an IOException from starting the process is logged.
            new ProcessBuilder("open", APP_MANAGEMENT_URL).start();
        } catch (IOException e) {
            Log.warning("Unable to open System Settings at App Management: " + e.getMessage());
        }
    }

    private static boolean hasTaskWithId(long taskId) {
        // Takes a fresh snapshot of running processes on each poll and scans it linearly for the
        // id.
        for (ProcessInfo2 processInfo2 : ProcessInfo2.getRunningProcesses()) {
            if (processInfo2.getProcessId() == taskId) {
                return true;
            }
        }
        return false;
    }

    /**
     * SneakyThrows lets checked IOExceptions escape without being declared; configureWithRetry
     * catches Exception, so they still reach its handlers.
     */
    @SneakyThrows
    private static void writeAuditFile(Path auditPath, Path auditFile) {
        // Creates the audit directory and any missing parents; an existing directory is not an
        // error.
        Files.createDirectories(auditPath);
        List<String> lines = new ArrayList<>();
        lines.add("[Audit]");
        lines.add("Enabled=1");
        // Records the audit directory inside the file, e.g. a directory /Users/u/X/Audit gives the
        // line "Path=/Users/u/X/Audit".
        lines.add("Path=" + auditPath);
        if (SystemUtils.IS_OS_WINDOWS) {
            // On Windows the lines go to a temporary file first, and the elevated copy below then
            // places it in the client's folder.
            Path pcpAuditFile = Files.createTempFile("pcp-", ".txt");
            try {
                // Encodes with windows-1252 first. A path character that it cannot encode raises
                // UnmappableCharacterException, and the file is rewritten in windows-1251. A
                // failure in that second encoding propagates to the caller.
                Files.write(pcpAuditFile, lines, Charset.forName("windows-1252"));
            } catch (UnmappableCharacterException e) {
                Log.warning("Unable to create PokerStars Zoom HUD audit.ini file using windows-1252 charater set. Trying again using windows-1251");
                Files.write(pcpAuditFile, lines, Charset.forName("windows-1251"));
            }
            // Copy the temporary file into the client's folder.
            WindowsSystemUtils.copyFileElevated(pcpAuditFile.toFile(), auditFile.toFile());
        } else {
            // On non-Windows systems the file is written in place as UTF-8, creating or truncating
            // it.
            Files.write(auditFile, lines, StandardCharsets.UTF_8);
        }
    }

    private static void setStepStatus(JLabel statusLabel, boolean success) {
        // The icon is sized from the label's font, e.g. a 13-point font gives a 13-pixel icon and
        // a gap of 6 after integer division.
        int iconSize = statusLabel.getFont().getSize();
        statusLabel.setIcon(success ? new CheckIcon(iconSize) : new CrossIcon(iconSize));
        statusLabel.setIconTextGap(iconSize / 2);
        statusLabel.setText(Translations.get(success ? "diagnostics.done" : "diagnostics.notdone"));
        statusLabel.setForeground(success ? OK_COLOR : Color.RED);
    }

}
