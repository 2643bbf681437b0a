/*
 * Reports whether hand histories are saved in English, using a predicate supplied by the caller.
 * runCheck evaluates the predicate, records the answer and sets the task status. getResult and
 * getDetails then read that recorded answer, so until runCheck has run they show the failing
 * wording. getDetails renders an HTML table with the status, advice, four numbered steps and a
 * screenshot.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.base.Predicate;

import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;

public class PokerStarsHandHistoryInEnglishCheck extends DiagnosticTask {

    /**
     * Resolved once when the class loads, into an external URL string that the img tag in
     * getDetails points at.
     */
    private static final String handHistoryIconUrl = PokerStarsHandHistoryInEnglishCheck.class.getResource("/com/ixmemex/evlador/diagnostics/pokerstars_handhistoryoptions.png").toExternalForm();

    private final Predicate<Void> check;
    /**
     * Kept in an AtomicBoolean so a result written by runCheck is visible to the getters even when
     * they run on another thread.
     */
    private final AtomicBoolean passed = new AtomicBoolean();

    public PokerStarsHandHistoryInEnglishCheck(Predicate<Void> check) {
        this.check = check;
    }

    @Override
    public boolean runCheck() {
        // The predicate takes no real input, so it is applied to null.
        passed.set(check.apply(null));
        setStatus(passed.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        return passed.get();
    }

    @Override
    public String getTaskName() {
        return "PokerStarsHandHistoryInEnglishTask";
    }

    @Override
    public String getDescription() {
        return Messages2.getMessage("diagnostics.handhistoriesinenglish.description");
    }

    @Override
    public String getResult() {
        return passed.get() ? Messages2.getMessage("diagnostics.yes") : Messages2.getMessage("diagnostics.no");
    }

    @Override
    public String getDetails() {
        String enabled = Messages2.getMessage("diagnostics.enabled");
        String disabled = Messages2.getMessage("diagnostics.disabled");

        String savingHandHistories1 = Messages2.getMessage("diagnostics.savinghandhistories.step1");
        String savingHandHistories2 = Messages2.getMessage("diagnostics.savinghandhistories.step2");
        String savingHandHistories3 = Messages2.getMessage("diagnostics.savinghandhistories.step3");
        String savingHandHistories4 = Messages2.getMessage("diagnostics.savinghandhistories.step4");

        StringBuilder sb = new StringBuilder();
        sb.append("<table>");
        // Shows the enabled text in bold when the check passed and the disabled text otherwise.
        sb.append(formatRow(Messages2.getMessage("diagnostics.status"), "<b>" + (passed.get() ? enabled : disabled) + "</b>"));
        sb.append(formatRow("", ""));
        sb.append(formatRow("", Messages2.getMessage("diagnostics.savinghandhistories.advice")));
        sb.append(formatRow("", "<ol>" +
                "<li>" + savingHandHistories1 + "</li>" +
                "<li>" + savingHandHistories2 + "</li>" +
                "<li>" + savingHandHistories3 + "</li>" +
                "<li>" + savingHandHistories4 + "</li>" +
                "</ol>"));
        // The image row spans both columns and is centred below the numbered steps.
        sb.append(MessageFormat.format("<tr><td colspan=2 align=center>{0}</td></tr>", "<img src=\"" + handHistoryIconUrl + "\">"));

        sb.append("</table>");
        return sb.toString();
    }

    @Override
    public String getShortMessage() {
        return Messages2.getMessage("diagnostics.handhistoriesinenglish.shortmessage");
    }
}
