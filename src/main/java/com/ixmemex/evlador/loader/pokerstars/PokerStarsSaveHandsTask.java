/*
 * Wraps an injected Guava predicate as a diagnostic. runCheck applies the predicate, stores the
 * answer in an atomic flag and sets PASSED or FAILED from it. getResultText and getDetails later
 * read that same flag to build yes/no text and an HTML table of localized steps with the options
 * screenshot. Because the flag starts false, any text read before runCheck reports no and
 * disabled.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.base.Predicate;

import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passes when the injected check reports hand-history saving as enabled.
 */
public class PokerStarsSaveHandsTask extends DiagnosticTask {
  /**
   * Resolved once at class load; a missing image resource would fail class initialisation.
   */
  public static final String handHistoryImageUrl = PokerStarsSaveHandsTask.class.getResource("/com/ixmemex/evlador/diagnostics/pokerstars_handhistoryoptions.png").toExternalForm();
  private final Predicate<Void> enabledCheck;
  /**
   * Written only by runCheck and read by every text getter, so all of them describe the most
   * recent check.
   */
  private final AtomicBoolean enabled = new AtomicBoolean();

  public PokerStarsSaveHandsTask(final Predicate<Void> enabledCheck) {
    this.enabledCheck = enabledCheck;
  }



  @Override
  public boolean runCheck() {
    // The Guava predicate is applied with null, as its Void input carries nothing.
    enabled.set(enabledCheck.apply(null));
    // The status and the return value both come from the stored flag, so they always agree.
    setStatus(enabled.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
    return enabled.get();
  }

  @Override
  public String getTaskName() {
    return "PokerStarsSaveMyHandsEnabledTask";
  }

  @Override
  public String getDescription() {
    return Messages2.getMessage("diagnostics.savinghandhistories.description");
  }

  @Override
  public String getResultText() {
    return enabled.get() ? Messages2.getMessage("diagnostics.yes") : Messages2.getMessage("diagnostics.no");
  }

  @Override
  public String getDetails() {
    // The local named enabled shadows the field, so the field is read through this.enabled below.
    final String enabled = Messages2.getMessage("diagnostics.enabled");
    final String disabled = Messages2.getMessage("diagnostics.disabled");
    final String step1 = Messages2.getMessage("diagnostics.savinghandhistories.step1");
    final String step2 = Messages2.getMessage("diagnostics.savinghandhistories.step2");
    final String step3 = Messages2.getMessage("diagnostics.savinghandhistories.step3");
    final String step4 = Messages2.getMessage("diagnostics.savinghandhistories.step4");
    final String statusText = Messages2.getMessage("diagnostics.status");
    // Rows in order: bold status, a blank spacer, the advice line, a numbered list of the four
    // steps, then a centered image row spanning both columns.
    return "<table>" +
           tableRow(statusText, "<b>" + (this.enabled.get() ? enabled : disabled) + "</b>") +
           tableRow("", "") +
           tableRow("", Messages2.getMessage("diagnostics.savinghandhistories.advice")) +
           tableRow("", "<ol>" +
                 "<li>" + step1 + "</li>" +
                 "<li>" + step2 + "</li>" +
                 "<li>" + step3 + "</li>" +
                 "<li>" + step4 + "</li>" +
                 "</ol>") +
           MessageFormat.format("<tr><td colspan=2 align=center>{0}</td></tr>", "<img src=\"" + handHistoryImageUrl + "\">") +
           "</table>";
  }

  @Override
  public String getShortMessage() {
    // The room name is supplied as the message argument, not taken from any loader.
    return Messages2.getMessage("diagnostics.savinghandhistories.shortmessage", "PokerStars");
  }
}
