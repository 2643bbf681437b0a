/*
 * Diagnostic check that asks the loader for the preferred seat at five table sizes. It fails on
 * the first size that returns PreferredSeat.ANY and remembers that size. The status and failedSize
 * set by runCheck feed getResultText and getHelp, so both reflect the last run. getHelp builds an
 * HTML table with the status and two numbered lists of setup steps, one naming the client and one
 * naming the application.
 */
package com.ixmemex.evlador.loader.winningnetwork;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.model.TableSize;

public class WinningNetworkPreferredSeatTask extends DiagnosticTask {

  private final PokerRoomInfo loader;
  /**
   * Holds the first table size found without a seat. It is null before any run and after a passing
   * run.
   */
  private TableSize failedSize = null;

  public WinningNetworkPreferredSeatTask(PokerRoomInfo loader) {
    this.loader = loader;
  }

  @Override
  public boolean runCheck() {
    // Sizes are tested in this order. If both heads-up and six-max are unset, HEADS_UP is the size
    // reported.
    for (TableSize tableSize : new TableSize[]{TableSize.HEADS_UP, TableSize.THREE_PLAYERS, TableSize.SIX_PLAYERS, TableSize.EIGHT_PLAYERS, TableSize.NINE_PLAYERS}) {
      if (loader.getLayout(tableSize) == PreferredSeat.ANY) {
        setStatus(DiagnosticStatus.FAILED);
        failedSize = tableSize;
        return false;
      }
    }
    setStatus(DiagnosticStatus.PASSED);
    failedSize = null;
    return true;
  }

  @Override
  public String getId() {
    return "WPNPreferredSeatTask";
  }

  @Override
  public String getDescription() {
    return Translations.translate("diagnostics.preferredseatset.description");
  }

  @Override
  public String getResultText() {
    return getStatus() == DiagnosticStatus.PASSED ? Translations.translate("diagnostics.yes") : Translations.translate("diagnostics.no");
  }

  @Override
  public String getHelp() {
    // The not-set message inserts failedSize, so it names the size from the most recent failing
    // run.
    String rowOne = getStatus() == DiagnosticStatus.PASSED ? Translations.translate("diagnostics.setcorrectly") : Translations.translate("diagnostics.preferredseatset.notsetforalltablesizes", failedSize);
    String roomOne = loader.getDisplayName();
    String roomTwo = AppConstants.APP_NAME;
    // Each row pairs a label with content, and blank-label rows hold the instructions. The first
    // list is filled with the client's display name and the second with the application name.
    String tableOne = "<table>" + tableRow(Translations.translate("diagnostics.status"), "<b>" + rowOne + "</b>") + tableRow("", "") +
        tableRow("", Translations.translate("diagnostics.winningnetwork.preferredseatset.hereshow", roomOne)) +
        tableRow("", "<ol>" +
            "<li>" + Translations.translate("diagnostics.winningnetwork.preferredseatset.step1", roomOne) + "</li>" +
            "<li>" + Translations.translate("diagnostics.winningnetwork.preferredseatset.step2") + "</li>" +
            "<li>" + Translations.translate("diagnostics.winningnetwork.preferredseatset.step3") + "</li>" +
            "</ol>") +

        tableRow("", Translations.translate("diagnostics.winningnetwork.preferredseatset2.hereshow", roomTwo)) +
        tableRow("", "<ol>" +
            "<li>" + Translations.translate("diagnostics.winningnetwork.preferredseatset2.step1", roomTwo) + "</li>" +
            "<li>" + Translations.translate("diagnostics.winningnetwork.preferredseatset2.step2") + "</li>" +
            "<li>" + Translations.translate("diagnostics.winningnetwork.preferredseatset2.step3") + "</li>" +
            "</ol>") +
        "</table>";

    return tableOne;
  }

  @Override
  public String getShortMessage() {
    return Translations.translate("diagnostics.preferredseatset.shortmessage", loader.getDisplayName());
  }

}
