/*
 * Diagnostic for whether tournament summaries are being saved. check evaluates the supplied Guava
 * predicate, stores the answer in enabled and sets PASSED or FAILED. getValue and getDetails read
 * that stored answer, so until check has run they report No and disabled, the AtomicBoolean's
 * default.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.base.Predicate;

import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;

class TournamentSummariesEnabledDiagnostic extends DiagnosticTask {

  /**
   * Resolved once when the class loads; if the image resource is missing, getResource returns null
   * and class initialisation fails.
   */
  public static final String imageUrl = TournamentSummariesEnabledDiagnostic.class.getResource("/com/ixmemex/evlador/diagnostics/pokerstars_tournamentsummaryoptions.png").toExternalForm();

  private final Predicate<Void> condition;
  private final AtomicBoolean enabled = new AtomicBoolean();

  public TournamentSummariesEnabledDiagnostic(Predicate<Void> condition) {
    this.condition = condition;
  }

  @Override
  public boolean check() {
    // The predicate's input is unused, hence null; the answer is stored before the status is set,
    // so both agree.
    enabled.set(condition.apply(null));
    setStatus(enabled.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
    return enabled.get();
  }

  @Override
  public String getTaskName() {
    return "PokerStarsTournamentSummariesEnabledTask";
  }

  @Override
  public String getMessage() {
    return "PokerStars tournament summaries not being saved.";
  }

  @Override
  public String getDescription() {
    return Translations.getMessage("diagnostics.savingtournamentsummaries.description");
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

    // HTML table with a bold status, a blank row, the advice, four numbered steps and the options
    // screenshot centred across both columns.
    return "<table>"
        + tableRow(Translations.getMessage("diagnostics.status"), "<b>" + (enabled.get() ? ENABLED : DISABLED) + "</b>")
        + tableRow("", "")
        + tableRow("", Translations.getMessage("diagnostics.savingtournamentsummaries.advice"))
        + tableRow("", "<ol><li>" + STEP1 + "</li><li>" + STEP2 + "</li><li>" + STEP3 + "</li><li>" + STEP4 + "</li></ol>")
        + MessageFormat.format("<tr><td colspan=2 align=center>{0}</td></tr>", "<img src=\"" + imageUrl + "\">")
        + "</table>";
  }
}
