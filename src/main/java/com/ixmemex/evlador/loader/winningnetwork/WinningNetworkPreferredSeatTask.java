/*
 * Diagnostic check that a preferred seat is configured for each table size the Winning Poker
 * Network uses. run asks the loader for the preferred seat of heads-up, three, six, eight and nine
 * player tables, in that order. It fails on the first size whose answer is SEAT_NEGATIVE_TWO and
 * remembers that size so getHelp can name it. getHelp then builds an HTML table with the status
 * and two sets of three setup steps: one for the poker client, one for this application.
 */
package com.ixmemex.evlador.loader.winningnetwork;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.model.TableSize;

public class WinningNetworkPreferredSeatTask extends DiagnosticTask {

    private final PokerRoomInfo loader;
    /**
     * run sets this to the first size that failed and resets it to null on a pass; getHelp puts it
     * into the failure message.
     */
    private TableSize failedSize = null;

    public WinningNetworkPreferredSeatTask(PokerRoomInfo loader) {
        this.loader = loader;
    }

    @Override
    public boolean run() {
        // Checking stops at the first failure, so only that size is reported; e.g. if six and nine
        // player tables are both unset, failedSize becomes SIX_PLAYERS.
        for (TableSize tableSize : new TableSize[]{TableSize.HEADS_UP, TableSize.THREE_PLAYERS, TableSize.SIX_PLAYERS, TableSize.EIGHT_PLAYERS, TableSize.NINE_PLAYERS}) {
            PreferredSeat preferredSeat = loader.getPreferredSeat(tableSize);
            // Only SEAT_NEGATIVE_TWO fails the check; any other value, including
            // SEAT_NEGATIVE_ONE, counts as configured.
            if (preferredSeat == PreferredSeat.SEAT_NEGATIVE_TWO) {
                setStatus(DiagnosticStatus.FAILED);
                this.failedSize = tableSize;
                return false;
            }
        }

        setStatus(DiagnosticStatus.PASSED);
        this.failedSize = null;
        return true;
    }

    @Override
    public String getId() {
        return "WPNPreferredSeatTask";
    }

    @Override
    public String getDescription() {
        return Messages2.getMessage("diagnostics.preferredseatset.description");
    }

    @Override
    public String getResult() {
        return getStatus() == DiagnosticStatus.PASSED ? Messages2.getMessage("diagnostics.yes") : Messages2.getMessage("diagnostics.no");
    }

    @Override
    public String getHelp() {
        // On a pass the status says the seat is set correctly; otherwise the message names
        // failedSize.
        String status = (getStatus() == DiagnosticStatus.PASSED) ? Messages2.getMessage("diagnostics.setcorrectly") : Messages2.getMessage("diagnostics.preferredseatset.notsetforalltablesizes", failedSize);

        // The display name is taken from getRoomDisplayName rather than getDisplayName, which these
        // loaders override with a folder or network name.
        String handHistoryName = loader.getRoomDisplayName();
        // The second set of instructions names this application by AppSettings.APP_NAME rather
        // than by the room.
        String simpleName = AppSettings.APP_NAME;
        return "<table>" +
                tableRow(Messages2.getMessage("diagnostics.status"), "<b>" + status + "</b>") +
                tableRow("", "") +
                tableRow("", Messages2.getMessage("diagnostics.winningnetwork.preferredseatset.hereshow", handHistoryName)) +
                tableRow("", "<ol>" +
                        "<li>" + Messages2.getMessage("diagnostics.winningnetwork.preferredseatset.step1", handHistoryName) + "</li>" +
                        "<li>" + Messages2.getMessage("diagnostics.winningnetwork.preferredseatset.step2") + "</li>" +
                        "<li>" + Messages2.getMessage("diagnostics.winningnetwork.preferredseatset.step3") + "</li>" +
                        "</ol>") +
                tableRow("", Messages2.getMessage("diagnostics.winningnetwork.preferredseatset2.hereshow", simpleName)) +
                tableRow("", "<ol>" +
                        "<li>" + Messages2.getMessage("diagnostics.winningnetwork.preferredseatset2.step1", simpleName) + "</li>" +
                        "<li>" + Messages2.getMessage("diagnostics.winningnetwork.preferredseatset2.step2") + "</li>" +
                        "<li>" + Messages2.getMessage("diagnostics.winningnetwork.preferredseatset2.step3") + "</li>" +
                        "</ol>") +
                "</table>";
    }

    @Override
    public String getShortMessage() {
        return Messages2.getMessage("diagnostics.preferredseatset.shortmessage", loader.getRoomDisplayName());
    }
}
