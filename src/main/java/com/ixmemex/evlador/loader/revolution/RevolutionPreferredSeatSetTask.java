/*
 * Diagnostic check whose pass condition is a predicate supplied by the loader, evaluated with a
 * null argument on each runCheck. The outcome is kept in an AtomicBoolean that getResultText
 * reads, so the result shows no until a run passes. The help text and the short message insert the
 * loader's code into translated text.
 */
package com.ixmemex.evlador.loader.revolution;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.base.Predicate;

import java.util.concurrent.atomic.AtomicBoolean;

public class RevolutionPreferredSeatSetTask extends DiagnosticTask {

    RevolutionPreferredSeatSetTask(RevolutionLoader loader, Predicate<Void> seatCheck) {

        this.loader = loader;
        this.seatCheck = seatCheck;
    }

    @Override
    public boolean runCheck() {

        // The loader's predicate ignores its argument and only reads the always-seat-me flag, so
        // null is passed.
        passed.set(seatCheck.apply(null));
        setStatus((passed.get() ? DiagnosticStatus.PASSED
                : DiagnosticStatus.FAILED));
        return passed.get();
    }

    @Override
    public String getId() {
        return RevolutionPreferredSeatSetTask.class.getSimpleName();
    }

    @Override
    public String getDescription() {
        return Translations.translate("diagnostics.preferredseatset.description");
    }

    @Override
    public String getResultText() {
        return passed.get() ? Translations.translate("diagnostics.yes") : Translations.translate("diagnostics.no");
    }

    @Override
    public String getHelp() {
        return Translations.translate("diagnostics.revolution.preferredseat.help", loader.getCode());
    }

    @Override
    public String getShortMessage() {
        return Translations.translate("diagnostics.preferredseatset.shortmessage", loader.getCode());
    }

    private final AtomicBoolean passed = new AtomicBoolean();
    private final RevolutionLoader loader;
    private final Predicate<Void> seatCheck;
}
