/*
 * Diagnostic check that passes when the Revolution loader reports that hand histories are being
 * saved. run stores the outcome as the task status. getResult turns that status into a localized
 * yes or no, so run must be called before the result text means anything. The description, help
 * and short message are localized texts, and the short message names the loader.
 */
package com.ixmemex.evlador.loader.revolution;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.translations.Messages2;

public class HandHistoryEnabledTask extends DiagnosticTask {

    private final RevolutionLoader loader;

    public HandHistoryEnabledTask(RevolutionLoader loader) {
        this.loader = loader;
    }
    
    @Override
    public boolean run() {
        boolean result = loader.isSavingHandHistories();
        if (result) {
            setStatus(DiagnosticStatus.PASSED);
        } else {
            setStatus(DiagnosticStatus.FAILED);
        }
        return result;
    }    
    
    @Override
    public String getId() {
        return "RevolutionHandHistoryEnabledTask";
    }

    @Override
    public String getDescription() {
        return Messages2.getMessage("diagnostics.savinghandhistories.description");
    }

    @Override
    public String getResult() {
        // Any status other than PASSED, including FAILED, gives "no".
        return getStatus() == DiagnosticStatus.PASSED ? Messages2.getMessage("diagnostics.yes") : Messages2.getMessage("diagnostics.no");
    }
    
    @Override
    public String getHelp() {
        return Messages2.getMessage("diagnostics.revolution.handhistory.help");
    }
    
    @Override
    public String getShortMessage() {
        return Messages2.getMessage("diagnostics.savinghandhistories.shortmessage", loader.getDisplayName());
    }
}
