/*
 * Diagnostic check whose pass condition comes from a predicate supplied by the caller;
 * RevolutionLoader uses it to test whether the client's always-seat-me option is on. run evaluates
 * the predicate once and stores the answer both in the passed flag and as the task status.
 * getResult reads the flag, while the help and short messages name the loader's display name.
 */
package com.ixmemex.evlador.loader.revolution;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.base.Predicate;

import java.util.concurrent.atomic.AtomicBoolean;

public class PreferredSeatTask extends DiagnosticTask {

    /**
     * Holds the outcome of the latest run for getResult; it starts false, so the result reads "no"
     * until a run has passed.
     */
    private final AtomicBoolean passed = new AtomicBoolean();
    private final RevolutionLoader loader;
    private final Predicate<Void> predicate;

    PreferredSeatTask(final RevolutionLoader loader, Predicate<Void> predicate) {
        this.loader = loader;
        this.predicate = predicate;
    }

    @Override
    public boolean run() {
        // The predicate needs no input, so null fills its Void argument.
        passed.set(predicate.apply(null));
        setStatus(passed.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        return passed.get();
    }

    @Override
    public String getId() {
        return "RevolutionPreferredSeatSetTask";
    }

    @Override
    public String getDescription() {
        return Messages2.getMessage("diagnostics.preferredseatset.description");
    }

    @Override
    public String getResult() {
        return passed.get() ? Messages2.getMessage("diagnostics.yes") : Messages2.getMessage("diagnostics.no");
    }

    @Override
    public String getHelp() {
        return Messages2.getMessage("diagnostics.revolution.preferredseat.help", loader.getDisplayName());
    }

    @Override
    public String getShortMessage() {
        return Messages2.getMessage("diagnostics.preferredseatset.shortmessage", loader.getDisplayName());
    }
}
