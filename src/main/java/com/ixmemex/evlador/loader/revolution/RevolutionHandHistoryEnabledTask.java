/*
 * Diagnostic check that passes when the loader reports hand history saving as enabled, asking
 * RevolutionLoader.isSavingHandHistories on each runCheck call. The status stored by runCheck
 * drives getResultText, so the result text only means something after a run; the other methods
 * return translated strings.
 */
package com.ixmemex.evlador.loader.revolution;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.translations.Translations;

public class RevolutionHandHistoryEnabledTask extends DiagnosticTask {

    private final RevolutionLoader loader;

    public RevolutionHandHistoryEnabledTask(RevolutionLoader loader) {
        this.loader = loader;
    }

    @Override
    public boolean runCheck() {
        // Each run reads the preferences again through the loader, so a change to the store file
        // shows up on the next check.
        boolean enabled = loader.isSavingHandHistories();
        if (enabled) {
            setStatus(DiagnosticStatus.PASSED);
        } else {
            setStatus(DiagnosticStatus.FAILED);
        }
        return enabled;
    }

    @Override
    public String getId() {
        return RevolutionHandHistoryEnabledTask.class.getSimpleName();
    }

    @Override
    public String getDescription() {
        return Translations.translate("diagnostics.savinghandhistories.description");
    }

    @Override
    public String getResultText() {
        return getStatus() == DiagnosticStatus.PASSED ? Translations.translate("diagnostics.yes") : Translations.translate("diagnostics.no");
    }

    @Override
    public String getHelp() {
        return Translations.translate("diagnostics.revolution.handhistory.help");
    }

    @Override
    public String getShortMessage() {
        return Translations.translate("diagnostics.savinghandhistories.shortmessage", loader.getCode());
    }

}
