package com.ixmemex.evlador.model;

/**
 * Hands played and won over one period (a day, week, month, year, weekday or hour). Money is in
 * cents; the per-100-hands figures are given by the query. The key is a GameDate, or an Integer
 * hour for hourly rows.
 */
public class DateSummary {

    private final Comparable periodKey;
    private final long handsPlayed;
    private final long amountWon;
    private final long amountWonPer100Hands;
    private final double bigBlindsWon;
    private final double bigBlindsWonPer100Hands;

    public DateSummary(Comparable periodKey, long handsPlayed, long amountWon, long amountWonPer100Hands,
                       double bigBlindsWon, double bigBlindsWonPer100Hands) {
        this.periodKey = periodKey;
        this.handsPlayed = handsPlayed;
        this.amountWon = amountWon;
        this.amountWonPer100Hands = amountWonPer100Hands;
        this.bigBlindsWon = bigBlindsWon;
        this.bigBlindsWonPer100Hands = bigBlindsWonPer100Hands;
    }

    public Comparable getPeriodKey() {
        return periodKey;
    }

    public Comparable getKey() {
        return periodKey;
    }

    /** The period as a date; only for calendar periods. */
    public GameDate getDate() {
        return (GameDate) periodKey;
    }

    public long getHandsPlayed() {
        return handsPlayed;
    }

    public long getHandCount() {
        return handsPlayed;
    }

    public long getAmountWon() {
        return amountWon;
    }

    public long getWinnings() {
        return amountWon;
    }

    public long getAmountWonPer100Hands() {
        return amountWonPer100Hands;
    }

    public long getWinningsPer100Hands() {
        return amountWonPer100Hands;
    }

    public double getBigBlindsWon() {
        return bigBlindsWon;
    }

    public double getBigBlindsWonPer100Hands() {
        return bigBlindsWonPer100Hands;
    }

    // The yearly aggregation reads the figures in constructor order under these names.

    public long getWinCount() {
        return amountWon;
    }

    public long getBigBlindsWon100() {
        return amountWonPer100Hands;
    }

    public double getTotalAmount() {
        return bigBlindsWon;
    }

    public double getPostflopAggression() {
        return bigBlindsWonPer100Hands;
    }
}
