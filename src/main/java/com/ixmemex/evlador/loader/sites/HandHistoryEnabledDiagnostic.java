/*
 * Wraps a caller-supplied boolean check as a diagnostic task: check runs the supplier, stores
 * PASSED or FAILED through setStatus and returns the same answer. getResult and getHtmlDetails
 * read that stored status, so they reflect the latest check call. The site name only fills
 * placeholders in the localized messages.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.translations.Messages2;

import java.util.function.Supplier;

public class HandHistoryEnabledDiagnostic extends DiagnosticTask {

    private final String siteName;
    private final Supplier<Boolean> checker;

    public HandHistoryEnabledDiagnostic(String siteName, Supplier<Boolean> checker) {
        this.siteName = siteName;
        this.checker = checker;
    }

    @Override
    public boolean check() {
        // The Boolean is unboxed, so a supplier returning null throws NullPointerException here,
        // before any status is set.
        boolean handHistoryEnabled = checker.get();
        setStatus(handHistoryEnabled ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        return handHistoryEnabled;
    }

    @Override
    public String getTaskId() {
        // The id is fixed and ignores siteName, so every instance reports the same id.
        return "888PokerHandHistoryEnabledTask";
    }

    @Override
    public String getDescription() {
        return Messages2.getMessage("diagnostics.savinghandhistories.description");
    }

    @Override
    public String getResult() {
        return getStatus() == DiagnosticStatus.PASSED ? Messages2.getMessage("diagnostics.yes") : Messages2.getMessage("diagnostics.no");
    }

    @Override
    public String getHtmlDetails() {
        final String yes = Messages2.getMessage("diagnostics.enabled");
        final String no = Messages2.getMessage("diagnostics.disabled");
        StringBuilder builder = new StringBuilder();
        builder.append("<table>");
        builder.append(tableRow(Messages2.getMessage("diagnostics.status"), "<b>" + (super.getStatus() == DiagnosticStatus.PASSED ? yes : no) + "</b>"));
        builder.append(tableRow("", ""));
        // An empty-label row separates the status from the advice and the three numbered steps
        // below it; only the advice and step 1 take the site name.
        builder.append(tableRow("", Messages2.getMessage("diagnostics.888poker.savinghandhistories.advice", siteName)));
        final String step1 = Messages2.getMessage("diagnostics.888poker.savinghandhistories.step1", siteName);
        final String step2 = Messages2.getMessage("diagnostics.888poker.savinghandhistories.step2");
        final String step3 = Messages2.getMessage("diagnostics.888poker.savinghandhistories.step3");
        builder.append(tableRow("", "<ol><li>" + step1 + "</li><li>" + step2 + "</li><li>" + step3 + "</li></ol>"));
        builder.append("</table>");
        return builder.toString();
    }

    @Override
    public String getShortMessage() {
        return Messages2.getMessage("diagnostics.savinghandhistories.shortmessage", siteName);
    }

}
