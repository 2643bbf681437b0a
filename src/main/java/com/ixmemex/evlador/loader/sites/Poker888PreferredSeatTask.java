/*
 * Checks whether a preferred seat is set for every table size by asking a seat lookup function
 * about each size in turn. check() stores the outcome in a flag, and getResult and the HTML status
 * row read that flag. Until check() has run and passed, they report "no" or the failing message.
 * The details page runs the lookup again to name the first failing table size, then lists five
 * setup steps, two of which include the given player name.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.TableSize;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

public class Poker888PreferredSeatTask extends DiagnosticTask {
    /**
     * Holds the result of the last check(). It starts false, so any result read before check()
     * shows failure.
     */
    private final AtomicBoolean passed = new AtomicBoolean();
    private final String playerName;
    private final Function<TableSize, PreferredSeat> seatLookup;

    public Poker888PreferredSeatTask(final String playerName, final Function<TableSize, PreferredSeat> seatLookup) {
        this.playerName = playerName;
        this.seatLookup = seatLookup;
    }

    @Override
    public boolean check() {
        // The task passes only when the scan finds no failing table size and so returns UNKNOWN.
        passed.set(findPreferredSeat().equals(TableSize.UNKNOWN));
        setStatus(passed.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        return passed.get();
    }

    @Override
    public String getTaskId() {
        return "888PokerPreferredSeatTask";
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
    public String getHtmlDetails() {
        String setCorrectly, notSetForAll, step1, step2, step3, step4;
        setCorrectly = Messages2.getMessage("diagnostics.setcorrectly");
        // This calls the lookup again, so the size named here reflects the current settings and
        // may differ from what the last check() saw.
        notSetForAll = Messages2.getMessage("diagnostics.preferredseatset.notsetforalltablesizes", findPreferredSeat());
        step1 = Messages2.getMessage("diagnostics.888poker.preferredseatset.step1", playerName);
        step2 = Messages2.getMessage("diagnostics.888poker.preferredseatset.step2");
        step3 = Messages2.getMessage("diagnostics.888poker.preferredseatset.step3");
        step4 = Messages2.getMessage("diagnostics.888poker.preferredseatset.step4");
        String step5 = Messages2.getMessage("diagnostics.888poker.preferredseatset.step5", playerName);

        return new StringBuilder().append("<table>").append(tableRow(Messages2.getMessage("diagnostics.status"), "<b>" + (passed.get() ? setCorrectly : notSetForAll) + "</b>")).append(tableRow("", "")).append(tableRow("", Messages2.getMessage("diagnostics.888poker.preferredseatset.advice", playerName))).append(tableRow("", "")).append(tableRow("", Messages2.getMessage("diagnostics.888poker.preferredseatset.hereshow"))).append(tableRow("", "<ol><li>" + step1 + "</li><li>" + step2 + "</li><li>" + step3 + "</li><li>" + step4 + "</li><li>" + step5 + "</li></ol>")).append("</table>").toString();
    }

    @Override
    public String getShortMessage() {
        return Messages2.getMessage("diagnostics.preferredseatset.shortmessage", playerName);
    }

    /**
     * Walks the TableSize values in declaration order, calling the lookup once per checked size.
     * It returns the first size whose lookup gives SEAT_NEGATIVE_ONE, or UNKNOWN when none does.
     */
    private TableSize findPreferredSeat() {
        for (TableSize ts : TableSize.values()) {
            // SEVEN_PLAYERS and sizes without a positive player count are never looked up, so they
            // can never fail the task.
            if (ts != TableSize.SEVEN_PLAYERS && ts.maxPlayers() > 0) {
                if (seatLookup.apply(ts).equals(PreferredSeat.SEAT_NEGATIVE_ONE)) {
                    return ts;
                }
            }
        }
        return TableSize.UNKNOWN;
    }
}
