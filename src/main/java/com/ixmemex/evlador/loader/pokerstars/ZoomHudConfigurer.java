/*
 * Writes an audit ini file that points the poker client's audit output at a given directory. It
 * then shows an application-modal dialog that guides the user through three steps. configure must
 * run on the event dispatch thread; if writing the file fails, it logs the error, shows a warning
 * and returns without opening the dialog. Otherwise a single-thread scheduler checks once a second
 * whether the process with the given id is still listed. Once that process is gone, the second
 * step flips to done, the red warning is blanked and the quit button is enabled; that button exits
 * the JVM.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.process.ProcessInfo2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.WindowsHelper;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnmappableCharacterException;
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

import org.apache.commons.lang3.SystemUtils;

public class ZoomHudConfigurer {

    /**
     * Green for a done step; a step that is not done uses Color.RED.
     */
    private static final Color successColor = new Color(0, 158, 17);

    /**
     * configPath is the directory that is created and recorded as the audit path, while ini is
     * where the audit file itself goes. Because the dialog is modal, this call does not return
     * until the dialog is hidden.
     */
    public static void configure(final Window owner, final String siteName, final Path configPath, final Path ini, final long processId) {
        WindowUtils.checkEventDispatchThread();

        try {
            writeAuditFile(configPath, ini);
        } catch (Exception e) {
            final String msg = com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.zoomhud.unabletoconfigure", siteName);
            Log.error(msg, e);
            DialogUtils.showWarningDialog(owner, msg, e.getMessage(), com.ixmemex.evlador.translations.Messages2.getMessage("button.close"));
            return;
        }

        final JLabel upLabel = new JLabel();
        // Step one shows as done right away, because reaching this line means the audit file was
        // written without an exception.
        setStatusLabel(upLabel, true);
        final String step1Text = com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.zoomhud.step1", siteName);
        final String step2Text = com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.zoomhud.step2", siteName);
        final String step3Text = com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.zoomhud.step3", AppSettings.APP_NAME);
        final String mustExitText = com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.zoomhud.mustexit", siteName);
        final Box step1Box = BoxBuilder.createHorizontal().add(new JLabel("<html>" + step1Text)).addHorizontalGlue().addHorizontalStrut(20).add(upLabel).getBox();
        final JLabel downLabel = new JLabel();
        setStatusLabel(downLabel, false);
        final Box step2Box = BoxBuilder.createHorizontal().add(new JLabel("<html>" + step2Text)).addHorizontalGlue().addHorizontalStrut(20).add(downLabel).getBox();
        final Box step3Box = BoxBuilder.createHorizontal().add(new JLabel("<html>" + step3Text)).getBox();
        final JButton quitOkButton = new JButton(new AbstractAction(com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.zoomhud.quitpokercopilot", AppSettings.APP_NAME)) {
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        // Stays disabled until the poller sees that the process has left the process list.
        quitOkButton.setEnabled(false);
        final JLabel mustQuitLabel = new JLabel(mustExitText);
        mustQuitLabel.setForeground(Color.RED);
        final Box mustQuitBox = BoxBuilder.createHorizontal().addHorizontalGlue().add(mustQuitLabel).getBox();
        final Box box = BoxBuilder.createVertical().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)).add(step1Box).addVerticalStrut(20).add(step2Box).add(mustQuitBox).addVerticalStrut(10).add(step3Box).addVerticalStrut(20).add(ButtonBarFactory.buildRightAlignedBar(quitOkButton)).getBox();
        final String title = com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.zoomhud.configurepokerroom",siteName);
        final JDialog dialog = new JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setContentPane(box);
        // Excluding the dialog from application modality keeps it usable even if another
        // application-modal dialog opens while it is showing.
        dialog.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);

        // A single thread runs the poll, and both the poll itself and the window-closing handler
        // shut this same scheduler down.
        final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        // polls once a second until the poker client process has exited
        final Runnable runnable = new Runnable() {
            public void run() {
                // While the process is still listed, the tick does nothing and the next one
                // follows a second later.
                if (isTableOpen(processId)) {
                    return;
                }

                // The poll runs on the scheduler thread, so the Swing label and button changes are
                // handed to the event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setStatusLabel(downLabel, true);
                        mustQuitLabel.setText(" ");
                        quitOkButton.setEnabled(true);
                    }
                });
                // After the process is gone, shutting down stops every later tick, so the status
                // updates are posted once.
                scheduledExecutorService.shutdown();
            }
        };

        // The first check runs one second after scheduling, then once a second until shutdown.
        scheduledExecutorService.scheduleAtFixedRate(runnable, 1L, 1L, TimeUnit.SECONDS);

        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                // Closing the window stops polling even if the process never exits, so the
                // scheduler thread does not keep running in the background.
                scheduledExecutorService.shutdown();
            }
        });

        dialog.setVisible(true);
    }

    /**
     * Scans every listed process for a matching pid and returns true on the first match; despite
     * the name, it tests whether the process exists.
     */
    private static boolean isTableOpen(final long processId) {
        for (ProcessInfo2 process : ProcessInfo2.listAll()) {
            if (process.getPid() == processId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates configPath and any missing parents, then builds three lines: the section header,
     * Enabled=1 and Path= followed by configPath. For example, a configPath of C:\logs yields the
     * line "Path=C:\logs". Any exception propagates to configure, which reports it.
     */
    private static void writeAuditFile(final Path configPath, final Path audit) throws Exception {
        Files.createDirectories(configPath);
        final List<String> lines = new ArrayList<String>();
        lines.add("[Audit]");
        lines.add("Enabled=1");
        lines.add("Path=" + configPath);
        if (SystemUtils.IS_OS_WINDOWS) {
            // On Windows the file is first written to a temporary file and then copied to its
            // destination through the elevated-copy helper.
            final Path tmpFile = Files.createTempFile("pcp-", ".txt");
            try {
                // windows-1252 is tried first. A path containing characters it cannot map raises
                // UnmappableCharacterException, and the write is retried once with windows-1251.
                // If that retry also fails, the exception propagates.
                Files.write(tmpFile, lines, Charset.forName("windows-1252"));
            } catch (UnmappableCharacterException ex) {
                Log.warning("Unable to create PokerStars Zoom HUD audit.ini file using windows-1252 charater set. Trying again using windows-1251");
                Files.write(tmpFile, lines, Charset.forName("windows-1251"));
            }
            WindowsHelper.elevatedCopy(tmpFile.toFile(), audit.toFile());
        } else {
            // On other systems the file is written in UTF-8 directly to its destination, with no
            // temporary copy.
            Files.write(audit, lines, StandardCharsets.UTF_8);
        }
    }

    /**
     * Sets the label to a check mark, two spaces and the localized "done" text in green, or to a
     * cross mark and the "not done" text in red.
     */
    private static void setStatusLabel(final JLabel label, final boolean success) {
        final String checkMark = "\u2713";
        final String X = "\u2715";

        final String doneString = checkMark + "  " + com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.done");
        final String notDoneString = X + "  " + com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.notdone");

        label.setText(success ? doneString : notDoneString);
        label.setForeground(success ? successColor : Color.RED);
    }

}
