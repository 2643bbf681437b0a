/*
 * Diagnostic for whether tournament summaries are written in English. check tests the supplied
 * java.util.function predicate, keeps the answer in enabled and sets PASSED or FAILED to match.
 * getValue and getDetails render from the stored answer, so they show No and disabled until check
 * has run at least once.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.translations.Translations;

import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

class TournamentSummariesInEnglishDiagnostic extends DiagnosticTask {

  /**
   * Looked up when the class is initialised; a missing resource makes getResource return null and
   * initialisation fail.
   */
  public static final String imageUrl = TournamentSummariesInEnglishDiagnostic.class.getResource("/com/ixmemex/evlador/diagnostics/pokerstars_tournamentsummaryoptions.png").toExternalForm();

  private final Predicate<Void> condition;
  private final AtomicBoolean enabled = new AtomicBoolean();

  public TournamentSummariesInEnglishDiagnostic(Predicate<Void> condition) {
    this.condition = condition;
  }

  @Override
  public boolean check() {
    // The input is ignored, so null is passed; the stored answer drives the status, getValue and
    // getDetails alike.
    enabled.set(condition.test(null));
    setStatus(enabled.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
    return enabled.get();
  }

  @Override
  public String getTaskName() {
    return "PokerStarsTournamentSummariesInEnglishTask";
  }

  @Override
  public String getMessage() {
    return "PokerStars tournament summaries are not in English.";
  }

  @Override
  public String getDescription() {
    return Translations.getMessage("diagnsotics.tournamentsummariesinenglish.description");
  }

  @Override
  public String getValue() {
    return enabled.get() ? Translations.getMessage("diagnostics.yes") : Translations.getMessage("diagnostics.no");
  }

  @Override
  public String getDetails() {
    String ENABLED = Translations.getMessage("diagnostics.enabled");
    String DISABLED = Translations.getMessage("diagnostics.disabled");
    String STEP1 = Translations.getMessage("diagnostics.savingtournamentsummaries.step1");
    String STEP2 = Translations.getMessage("diagnostics.savingtournamentsummaries.step2");
    String STEP3 = Translations.getMessage("diagnostics.savingtournamentsummaries.step3");
    String STEP4 = Translations.getMessage("diagnostics.savingtournamentsummaries.step4");

    // Same layout as the saved-summaries diagnostic: bold status, a spacer row, the advice, four
    // numbered steps and the options screenshot.
    return "<table>"
        + tableRow(Translations.getMessage("diagnostics.status"), "<b>" + (enabled.get() ? ENABLED : DISABLED) + "</b>")
        + tableRow("", "")
        + tableRow("", Translations.getMessage("diagnostics.savingtournamentsummaries.advice"))
        + tableRow("", "<ol><li>" + STEP1 + "</li><li>" + STEP2 + "</li><li>" + STEP3 + "</li><li>" + STEP4 + "</li></ol>")
        + MessageFormat.format("<tr><td colspan=2 align=center>{0}</td></tr>", "<img src=\"" + imageUrl + "\">")
        + "</table>";
  }
}
