/*
 * Checks whether the macOS poker client found for the default room has audit-files.ini inside its
 * application bundle, and offers to create the file when it is missing. runCheck resolves the room
 * and the running application once and stores both in volatile fields. Every later getter, the
 * detail panel and configure read those stored results, so they reflect the state only after
 * runCheck has run. When the check fails, the panel's button or configure passes the bundle path,
 * a per-user Audit folder and the process id to ZoomHudSetupDialog, which writes the file.
 */
package com.ixmemex.evlador.gui.zoomhud;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.pokerstars.RunningApplication;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public class MacZoomHudDiagnostic extends DiagnosticTask {

    /**
     * Resolved against the bundle root, so a bundle at /Applications/X.app gives
     * /Applications/X.app/Contents/Resources/audit-files.ini.
     */
    public static final String AUDIT_FILE_PATH = "Contents/Resources/audit-files.ini";

    /**
     * Both fields are written by runCheck and read by the getters and configure; volatile makes a
     * value written on one thread visible to readers on another.
     */
    private volatile PokerRoomInfo pokerStarsInstall;
    private volatile RunningApplication starsInstall;

    /**
     * Built on the first failed display and then reused, so its label and button keep the room
     * name from that first build.
     */
    private JComponent component = null;

    @Override
    public boolean runCheck() {
        pokerStarsInstall = PokerRoomInfo.getDefaultRoom();
        if (pokerStarsInstall != null) {
            // The room's code is matched as a fragment of a running application's path; no room,
            // or no match, leaves starsInstall null and the check fails.
            starsInstall = RunningApplication.findByPathFragment(pokerStarsInstall.getCode());
        } else {
            starsInstall = null;
        }
        if (starsInstall == null) {
            setStatus(DiagnosticStatus.FAILED);
        } else {
            // Only the file's existence decides the result; its contents are not read.
            setStatus(Files.exists(starsInstall.getBundlePath().resolve(AUDIT_FILE_PATH)) ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        }
        return getStatus() == DiagnosticStatus.PASSED;
    }

    @Override
    public String getId() {
        return "PokerStarsMacZoomEnabledTask";
    }

    @Override
    public String getDescription() {
        return Translations.get("diagnostics.zoomhud.description");
    }

    private String getPokerRoomName() {
        // Returns an empty string rather than null, so callers can concatenate it or test isEmpty
        // without a null check.
        return pokerStarsInstall == null ? "" : pokerStarsInstall.getDisplayName();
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
        // A passed check gets a fresh one-row HTML table on each call; any other status shows the
        // cached configure panel.
        if (getStatus().equals(DiagnosticStatus.PASSED)) {
            StringBuilder sb = new StringBuilder();
            sb.append("<table>");
            sb.append(createTableRow(Translations.get("diagnostics.status"), "<b>" + Translations.get("diagnostics.setcorrectly") + "</b>"));
            sb.append("</table>");
            return DiagnosticTask.createHtmlComponent(sb.toString());
        } else {
            if (component == null) {
                component = createConfigurePanel();
            }
            return component;
        }
    }

    @NotNull
    private JComponent createConfigurePanel() {
        // The "<html>" prefix makes the JLabel render the translated text as HTML, which lets long
        // text wrap.
        JLabel label = new JLabel("<html>" + Translations.get("diagnostics.zoomhud.needtoconfigure", AppConstants.APP_NAME, getPokerRoomName()));
        label.setFont(FontUtils.getNormalLabelFont());

        JButton button = new JButton(new MacConfigureRoomAction());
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
     * A non-static inner class, so its label and its configure call use this task's stored room
     * and application.
     */
    private class MacConfigureRoomAction extends AbstractAction {

        public MacConfigureRoomAction() {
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
        if (getStatus().equals(DiagnosticStatus.PASSED)) {
            return null;
        } else {
            String s = getPokerRoomName();
            // Falls back to a fixed client name when no room was found, so the message never shows
            // a blank name.
            return Translations.get("diagnostics.zoomhud.needtoconfigure", AppConstants.APP_NAME, s.isEmpty() ? "PokerStars" : s);
        }
    }

    @Override
    public String getConfigureActionName() {
        // A configure action is offered only when the check failed and an application was found,
        // so that configure has a target; a failure with no running client returns null.
        return getStatus().equals(DiagnosticStatus.FAILED) && starsInstall != null ? Translations.get("diagnostics.zoomhud.configurepokerroom", getPokerRoomName()) : null;
    }

    @Override
    public void configure(Window window) {
        // Copying the volatile field into a local makes the null check and the uses below see the
        // same object, even if runCheck replaces it meanwhile.
        RunningApplication starsInstall = this.starsInstall;
        if (starsInstall == null) {
            return;
        }

        String clientDisplayName = starsInstall.getMatchText();
        // The match text is both the client name shown in the dialog and the folder name under the
        // user's Application Support, e.g. match text "X" gives <home>/Library/Application
        // Support/X/Audit as the audit directory.
        ZoomHudSetupDialog.showSetupDialog(window,
                clientDisplayName,
                Paths.get(SystemUtils.getUserHome() + "/Library/Application Support/" + clientDisplayName + "/Audit"),
                starsInstall.getBundlePath().resolve(AUDIT_FILE_PATH),
                starsInstall.getProcessId());
    }

}
