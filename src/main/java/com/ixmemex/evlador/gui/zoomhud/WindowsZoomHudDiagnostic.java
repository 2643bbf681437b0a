/*
 * Checks whether the running Windows poker client has audit-files.ini beside its executable, and
 * offers to create the file when it is missing. runCheck scans the running processes once and
 * stores the match in a volatile field. The room name, the messages, the detail panel and
 * configure all derive from that stored process, so they follow the latest check. configure
 * computes an audit directory under the application data directory and a target file next to the
 * executable, then passes both, with the process id, to ZoomHudSetupDialog.
 */
package com.ixmemex.evlador.gui.zoomhud;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.loader.pokerstars.PokerStarsUtils;
import com.ixmemex.evlador.process.ProcessInfo2;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.jetbrains.annotations.NotNull;

public class WindowsZoomHudDiagnostic extends DiagnosticTask {

    /**
     * A bare file name resolved against the executable's folder, e.g. C:\Client\Client.exe gives
     * C:\Client\audit-files.ini.
     */
    public static final String AUDIT_FILE_NAME = "audit-files.ini";

    /**
     * The process stored by the last runCheck; it is null when no client process was found.
     * volatile makes it visible across threads.
     */
    private volatile ProcessInfo2 install = null;

    /**
     * The cached configure panel and the room name it was built with; getDetailComponent uses the
     * pair to decide whether the panel can be reused.
     */
    private JComponent component = null;
    private String lastMessage = null;

    @Override
    public boolean runCheck() {
        install = PokerStarsUtils.findPokerStarsClient(ProcessInfo2.getRunningProcesses());
        if (install == null) {
            setStatus(DiagnosticStatus.FAILED);
        } else {
            // Passes only if the file exists beside the executable; its contents are not read.
            setStatus(Files.exists(Paths.get(install.getExecutablePath()).getParent().resolve(AUDIT_FILE_NAME)) ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        }
        return getStatus() == DiagnosticStatus.PASSED;
    }

    @Override
    public String getId() {
        return "PokerStarsWindowsZoomEnabledTask";
    }

    @Override
    public String getDescription() {
        return Translations.get("diagnostics.zoomhud.description");
    }

    @Override
    public String getShortMessage() {
        return Translations.get("diagnostics.zoomhud.shortmessage");
    }

    @Override
    public String getResult() {
        return getStatus().equals(DiagnosticStatus.PASSED) ? Translations.get("diagnostics.yes") : Translations.get("diagnostics.no");
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public JComponent getDetailComponent() {
        if (getStatus().equals(DiagnosticStatus.PASSED)) {
            StringBuilder sb = new StringBuilder();
            sb.append("<table>");
            sb.append(createTableRow(Translations.get("diagnostics.status"), "<b>" + Translations.get("diagnostics.setcorrectly") + "</b>"));
            sb.append("</table>");
            return DiagnosticTask.createHtmlComponent(sb.toString());
        } else {
            String newMessage = getPokerRoomName();
            // Rebuilds the panel when none exists yet or when the room name has changed, e.g.
            // after a later check finds a different client, so the label and the button never show
            // an old name.
            if (component == null || !newMessage.equals(lastMessage)) {
                component = createConfigurePanel();
                lastMessage = newMessage;
            }
            return component;
        }
    }

    @NotNull
    private JComponent createConfigurePanel() {
        JLabel label = new JLabel("<html>" + Translations.get("diagnostics.zoomhud.needtoconfigure", AppConstants.APP_NAME, getPokerRoomName()));
        label.setFont(FontUtils.getNormalLabelFont());

        JButton button = new JButton(new WindowsConfigureRoomAction());
        button.setFont(FontUtils.getNormalLabelFont());

        BoxBuilder builder = BoxBuilder.vertical()
                .add(label)
                .verticalStrut(10)
                .add(button)
                .opaque(true)
                .background(new Color(227, 227, 227));
        return builder.build();
    }

    /**
     * A non-static inner class, so its label and its configure call use this task's stored
     * process.
     */
    private class WindowsConfigureRoomAction extends AbstractAction {

        public WindowsConfigureRoomAction() {
            super(Translations.get("diagnostics.zoomhud.configurepokerroom", getPokerRoomName()));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // The window holding the clicked button becomes the owner of the setup dialog.
            configure(SwingUtilities.getWindowAncestor((Component) event.getSource()));
        }
    }

    @Override
    public String getProblemMessage() {
        // Returns null when the check passed, and otherwise the same text that the configure
        // panel's label shows.
        return getStatus().equals(DiagnosticStatus.PASSED) ? null : Translations.get("diagnostics.zoomhud.needtoconfigure", AppConstants.APP_NAME, getPokerRoomName());
    }

    @Override
    public String getConfigureActionName() {
        // Offered only when the check failed and a client process was found; with no process,
        // configure would return without doing anything.
        return getStatus().equals(DiagnosticStatus.FAILED) && install != null ? Translations.get("diagnostics.zoomhud.configurepokerroom", getPokerRoomName()) : null;
    }

    @Override
    public void configure(Window window) {
        // Copying the volatile field into a local makes the null check and the uses below see the
        // same process, even if runCheck replaces it meanwhile.
        ProcessInfo2 install = this.install;
        if (install == null) {
            return;
        }

        Path auditPath = PokerStarsUtils.getAuditPath(install, new File(AppConstants.DATA_DIRECTORY));
        Path auditFile = Paths.get(install.getExecutablePath()).getParent().resolve(AUDIT_FILE_NAME);
        // The setup dialog polls for this process id to detect when the client has exited.
        long taskId = install.getProcessId();
        ZoomHudSetupDialog.showSetupDialog(window, PokerStarsUtils.getClientDisplayName(install), auditPath, auditFile, taskId);
    }

    private String getPokerRoomName() {
        // Recomputed from the stored process on every call, so the name follows the latest
        // runCheck.
        return PokerStarsUtils.getClientDisplayName(install);
    }

}
