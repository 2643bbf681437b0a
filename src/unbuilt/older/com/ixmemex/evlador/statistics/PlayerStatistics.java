/*
 * Wraps a StatisticsRecord keyed by a PlayerRef and renders its counters and rates as a plain-text
 * report. buildReport reads getters inherited from the superclass and joins one label and value
 * per line.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.database.PlayerRef;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.joda.time.DateTime;

public class PlayerStatistics extends StatisticsRecord<PlayerRef> {
    public PlayerStatistics(PlayerRef playerRef, DateTime lastHandTime, boolean isWon, HandPlayerTally tally) {
        super(playerRef, lastHandTime, isWon, tally);
    }

    /**
     * The won flag picks the label: true prints Tournaments, false prints Ring games. Rates pass
     * through the #.## pattern, showing at most two decimals with no trailing zeros, so 12.5 stays
     * 12.5 and 33.3333 becomes 33.33. Counts and winnings are appended unformatted.
     */
    public String buildReport() {
        // DecimalFormat rounds half-even by default, so 0.125 prints as 0.12.
        DecimalFormat df = new DecimalFormat("#.##");
        // SimpleDateFormat is not thread-safe; a fresh instance per call avoids sharing one. The
        // Joda time goes through toDate and prints in the JVM default time zone with a 24-hour
        // clock.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Every line, the last included, ends with a carriage return and line feed whatever the
        // platform.
        return "Network: " + getType().getPlayer().getPokerNetwork().getText()
                + "\r\nPlayer: " + getType().getPlayer().getName()
                + "\r\nType: " + (isWon() ? "Tournaments" : "Ring games")
                + "\r\nHands: " + getCount(HandPlayerFact.TIMES_SEEN)
                + "\r\nLast seen: " + timeFormat.format(getTime().toDate())
                + "\r\nFlop seen (%): " + df.format(getFlopSeenRate())
                + "\r\nVPIP (%): " + df.format(getVpipRate())
                + "\r\nAggression factor: " + df.format(getAggressionFactor())
                + "\r\nAggression frequency (%): " + df.format(getPostflopAggressionRate())
                + "\r\nBlind steal (%):" + df.format(getBlindStealRate())
                + "\r\nPreflop raise (%):" + df.format(getPreflopRaiseRate())
                + "\r\nCalled preflop raise (%):" + df.format(getCalledPreflopRaiseRate())
                + "\r\nThree bet preflop (%): " + df.format(getThreeBetRate())
                + "\r\nFolded to 3-bet preflop (%): " + df.format(getFoldedToThreeBetRate())
                + "\r\nCheck-raised (%): " + df.format(getCheckRaiseRate())
                + "\r\nCheck-folded (%): " + df.format(getCheckFoldRate())
                + "\r\nFolded to BB steal (%): " + df.format(getFoldedToBlindStealRate())
                + "\r\n4-bet preflop (%): " + df.format(getFourBetRate())
                + "\r\nFolded to 4-bet preflop (%): " + df.format(getFoldedToFourBetRate())
                + "\r\nContinuation bet (%): " + df.format(getContinuationBetFlopRate())
                + "\r\nContinuation bet (turn) (%): " + df.format(getContinuationBetTurnRate())
                + "\r\nFolded to continuation bet (%): " + df.format(getFoldedToFlopContinuationBetRate())
                + "\r\nFolded to continuation bet (turn) (%): " + df.format(getFoldedToTurnContinuationBetRate())
                + "\r\nWent to showdown (%): " + df.format(getShowdownRate())
                + "\r\nWon at showdown (%): " + df.format(getShowdownWinRate())
                + "\r\nWon without showdown (%): " + df.format(getNonShowdownWinRate())
                + "\r\nDonk bet on flop (%): " + df.format(getDonkBetRate())
                + "\r\nSqueeze bet (%): " + df.format(getSqueezeRate())
                + "\r\nRake paid: " + getShowdownCount()
                + "\r\nTake in cents: " + getWinnings()
                + "\r\nTake per 100 hands: " + df.format(getWinningPercent())
                + "\r\nAverage take per 100 BBs: " + df.format(getPerHandAverage())
                + "\r\n";
    }
}
