/*
 * Carries one immutable row of tournament totals: a label object plus five counts and cent sums.
 * The constructor sets them once, the getters return them unchanged, and no arithmetic happens
 * here.
 */
package com.ixmemex.evlador.model;

/**
 * Tournament results for one buy-in and field size. Money is in cents.
 */
public class BuyInStatistics {

    /**
     * Typed as Object, so the constructor accepts any label value without checking it.
     */
    private final Object type;
    private final long tournamentCount;
    private final long handCount;
    private final long totalBuyIn;
    private final long totalWinnings;
    /**
     * Count of tournaments that paid out, kept separate from tournamentCount with no check that it
     * is not larger.
     */
    private final long inTheMoneyCount;

    public BuyInStatistics(Object type, long tournamentCount, long handCount, long totalBuyIn, long totalWinnings,
                           long inTheMoneyCount) {
        this.type = type;
        this.tournamentCount = tournamentCount;
        this.handCount = handCount;
        this.totalBuyIn = totalBuyIn;
        this.totalWinnings = totalWinnings;
        this.inTheMoneyCount = inTheMoneyCount;
    }

    /** The row label: the buy-in and field size. */
    public Object getType() {
        return type;
    }

    public long getTournamentCount() {
        return tournamentCount;
    }

    public long getHandCount() {
        return handCount;
    }

    public long getTotalBuyIn() {
        return totalBuyIn;
    }

    public long getTotalWinnings() {
        return totalWinnings;
    }

    public long getInTheMoneyCount() {
        return inTheMoneyCount;
    }
}
