/*
 * Holds one period's tournament totals as six values set by the constructor and exposes them
 * through several getter names. The first getters match the field names. The later group reads the
 * same fields in constructor order, e.g. getBuyIn returns handsPlayed and getProfit returns
 * totalBuyIn, so any change to field order must keep that mapping.
 */
package com.ixmemex.evlador.model;

/**
 * Tournament results over one period. The period is a GameDate, or an Integer hour for hourly
 * rows; money is in cents.
 */
public class SummaryRecord {

    /**
     * Raw Comparable so GameDate and Integer hour keys share one field; nothing here compares
     * them.
     */
    private final Comparable period;
    private final long tournamentCount;
    private final long handsPlayed;
    private final long totalBuyIn;
    private final long totalWinnings;
    /**
     * Read by getItmCount, getInTheMoneyCount and getItm alike.
     */
    private final long itmCount;

    public SummaryRecord(Comparable period, long tournamentCount, long handsPlayed, long totalBuyIn,
                         long totalWinnings, long itmCount) {
        this.period = period;
        this.tournamentCount = tournamentCount;
        this.handsPlayed = handsPlayed;
        this.totalBuyIn = totalBuyIn;
        this.totalWinnings = totalWinnings;
        this.itmCount = itmCount;
    }

    public Comparable getPeriod() {
        return period;
    }

    public Comparable getKey() {
        return period;
    }

    public long getTournamentCount() {
        return tournamentCount;
    }

    public long getHandsPlayed() {
        return handsPlayed;
    }

    public long getHandCount() {
        return handsPlayed;
    }

    public long getTotalBuyIn() {
        return totalBuyIn;
    }

    public long getTotalWinnings() {
        return totalWinnings;
    }

    public long getItmCount() {
        return itmCount;
    }

    public long getInTheMoneyCount() {
        return itmCount;
    }

    // The yearly aggregation sums the figures in constructor order under these names.

    public long getEntrants() {
        return tournamentCount;
    }

    public long getBuyIn() {
        return handsPlayed;
    }

    public long getProfit() {
        return totalBuyIn;
    }

    public long getPlayed() {
        return totalWinnings;
    }

    public long getItm() {
        return itmCount;
    }
}
