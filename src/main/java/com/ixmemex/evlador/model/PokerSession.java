/*
 * Adds nothing to SummaryRecord; the arguments go to its constructor in the same order, so
 * itmCount lands in the in-the-money field.
 */
package com.ixmemex.evlador.model;

/**
 * A playing session as served by DatabaseAccess: the tournament totals of one period.
 */
public class PokerSession extends SummaryRecord {

    public PokerSession(Comparable period, long tournamentCount, long handsPlayed, long totalBuyIn,
                        long totalWinnings, long itmCount) {
        super(period, tournamentCount, handsPlayed, totalBuyIn, totalWinnings, itmCount);
    }
}
