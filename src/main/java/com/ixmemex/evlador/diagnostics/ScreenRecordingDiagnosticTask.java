/*
 * Reports the result of MacWindowGetter.hasForeignWindow as a Screen Recording check and explains
 * how to grant that permission. The sub-message reads the status stored by runCheck, so it
 * reflects the last run. The description, details and failure text are fixed English strings, not
 * Messages2 lookups.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.hud.MacWindowGetter;
import com.ixmemex.evlador.translations.Messages2;

import static com.ixmemex.evlador.util.AppSettings.APP_NAME;

class ScreenRecordingDiagnosticTask extends DiagnosticTask {

    /**
     * Passes exactly when hasForeignWindow returns true, and stores that outcome as the status.
     */
    @Override
    public boolean runCheck() {
        boolean hasWindow = MacWindowGetter.hasForeignWindow();
        setStatus(hasWindow ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        return hasWindow;
    }

    @Override
    public String getName() {
        return "ScreenRecordingDiagnosticTask";
    }

    @Override
    public String getDescription() {
        return "Screen Recording enabled";
    }

    @Override
    public String getSubMessage() {
        return getStatus() == DiagnosticStatus.PASSED ? Messages2.getMessage("diagnostics.yes") : Messages2.getMessage("diagnostics.no");
    }

    @Override
    public String getDetailsHtml() {
        return "<p>Permission to record your screen is necessary for the HUD to be able to track poker room windows. Without this permission, the HUD can\u2019t tell if your poker room has any windows open.</p>" +
                "<p>Here's how to enable Screen Recording:</p>" +
                "<ol>" +
                "<li>Open your Mac\u2019s <b>System Preferences</b> -> <b>Security & Privacy</b> -> <b>Privacy</b>. <a href='file:x-apple.systempreferences:com.apple.preference.security?Privacy'>Open now</a>" +
                "<li>In the <b>Privacy</b> settings, select <b>Screen Recording</b> in the left-hand list. You'll probably need to scroll down to find this." +
                "<li>Make sure " + APP_NAME + " is enabled in the right-hand list." +
                "<li>Restart " + APP_NAME +
                "</ol>";
    }

    @Override
    public String getFailureMessage() {
        return "The HUD requires you to enable 'Screen Recording' in your Mac's 'Security & Privacy' settings";
    }
}
