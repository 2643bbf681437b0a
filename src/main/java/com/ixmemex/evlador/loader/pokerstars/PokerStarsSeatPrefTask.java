/*
 * Runs an injected predicate as a preferred-seat diagnostic and stores its answer in an atomic
 * flag, which sets both the status and the yes/no result. On failure, getDetails calls the
 * injected value callback for the raw preference string. parseTableSize then names the first table
 * size whose slot is -1, and that name goes into the localized not-set message with three setup
 * steps. On success only a set-correctly row is shown. getDetails branches on getStatus, so
 * runCheck must have run before its text is meaningful.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.TableSize;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Checks that a preferred seat is set for every table size, using injected check and value
 * callbacks.
 */
public class PokerStarsSeatPrefTask extends DiagnosticTask {
  /**
   * Starts false and is overwritten on each runCheck; getResultText reads it.
   */
  private final AtomicBoolean passed = new AtomicBoolean();
  private final Predicate<Void> seatCheck;
  private final Function<Void, String> seatValueSupplier;

  public PokerStarsSeatPrefTask(final Predicate<Void> seatCheck, final Function<Void, String> seatValueSupplier) {
    this.seatCheck = seatCheck;
    this.seatValueSupplier = seatValueSupplier;
  }

  @Override
  public boolean runCheck() {
    // The callbacks take no input, so null is passed as their Void argument.
    passed.set(seatCheck.test(null));
    setStatus(passed.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
    return passed.get();
  }

  @Override
  public String getTaskName() {
    return "PokerStarsPreferredSeatTask";
  }

  @Override
  public String getDescription() {
    return Messages2.getMessage("diagnostics.preferredseatset.description");
  }

  @Override
  public String getResultText() {
    return passed.get() ? Messages2.getMessage("diagnostics.yes") : Messages2.getMessage("diagnostics.no");
  }

  /**
   * Maps the first "-1" slot in the space-separated preference to a table size for the failure
   * message; slot 4 is never checked, matching the diagnostic that tolerates -1 there.
   */
  private TableSize parseTableSize() {
    // The value callback is queried at detail time, not during runCheck, so it may return a
    // different string from the one the check saw.
    final String pref = seatValueSupplier.apply(null);
    // A missing preference reports six-max.
    if (pref == null) return TableSize.SIX_PLAYERS; // default;
    // Splitting on one space means doubled spaces produce empty parts that shift later slots. For
    // example "3 -1 0 0 -1" gives parts[1] == "-1", so SIX_PLAYERS is returned and slot 4 is never
    // looked at.
    String[] parts = pref.split(" ");
    // The checks run in this fixed order, so when several slots hold -1 the earliest in this list
    // wins. Each length guard keeps a short string from indexing past its end.
    if (parts.length > 0 && parts[0].equals("-1")) return TableSize.HEADS_UP;
    if (parts.length > 1 && parts[1].equals("-1")) return TableSize.SIX_PLAYERS;
    if (parts.length > 2 && parts[2].equals("-1")) return TableSize.EIGHT_PLAYERS;
    if (parts.length > 3 && parts[3].equals("-1")) return TableSize.NINE_PLAYERS;
    // From slot 5 on, the mapping is not in size order: 5 is four-max, 6 seven, 7 three and 8
    // five.
    if (parts.length > 5 && parts[5].equals("-1")) return TableSize.FOUR_PLAYERS;
    if (parts.length > 6 && parts[6].equals("-1")) return TableSize.SEVEN_PLAYERS;
    if (parts.length > 7 && parts[7].equals("-1")) return TableSize.THREE_PLAYERS;
    if (parts.length > 8 && parts[8].equals("-1")) return TableSize.FIVE_PLAYERS;
    // No slot holds -1, so the failing size cannot be named.
    return TableSize.UNKNOWN;
  }

  @Override
  public String getDetails() {
    // Branches on the status set by runCheck rather than on the passed flag; both come from the
    // same test.
    if (getStatus().equals(DiagnosticStatus.PASSED)) {
      final String statusText = Messages2.getMessage("diagnostics.status");
      final String yesSet = Messages2.getMessage("diagnostics.setcorrectly");
      return "<table>" +
             tableRow(statusText, "<b>" + yesSet + "</b>") +
             "</table>";
    } else {
      // The TableSize value, including UNKNOWN, is the format argument of the not-set message.
      final String notSet = Messages2.getMessage("diagnostics.preferredseatset.notsetforalltablesizes", parseTableSize());
      final String step1 = Messages2.getMessage("diagnostics.preferredseatset.step1");
      final String step2 = Messages2.getMessage("diagnostics.preferredseatset.step2");
      final String step3 = Messages2.getMessage("diagnostics.preferredseatset.step3");
      final String statusText = Messages2.getMessage("diagnostics.status");
      return "<table>" +
             tableRow(statusText, "<b>" + notSet + "</b>") +
             tableRow("", "") +
             tableRow("", Messages2.getMessage("diagnostics.preferredseatset.advice")) +
             tableRow("", "") +
             tableRow("", Messages2.getMessage("diagnostics.preferredseatset.hereshow")) +
             tableRow("", "<ol>" +
                   "<li>" + step1 + "</li>" +
                   "<li>" + step2 + "</li>" +
                   "<li>" + step3 + "</li>" +
                   "</ol>") +
             "</table>";
    }
  }

  @Override
  public String getShortMessage() {
    return Messages2.getMessage("diagnostics.preferredseatset.shortmessage", "PokerStars");
  }
}
