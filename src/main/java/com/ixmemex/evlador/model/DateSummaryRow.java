/*
 * Holds one period's hand count and winnings as six long values fixed at construction. Each value
 * is exposed under two or three getter names that all read the same field, so removing one alias
 * leaves the others working but breaks any code that calls that name.
 */
package com.ixmemex.evlador.model;

/**
 * Hands played and won over one period. The key is a SimpleDate for calendar periods and an
 * Integer hour for hourly rows; money is in cents.
 */
public class DateSummaryRow {

    /**
     * Raw Comparable lets SimpleDate and Integer hour keys share one field, but calling compareTo
     * on an Integer key with a SimpleDate argument throws ClassCastException.
     */
    private final Comparable key;
    private final long handsPlayed;
    private final long dollarsWon;
    private final long wonPer100Hands;
    /**
     * Big blinds are stored as whole longs here, unlike the double big-blind figures of
     * DateSummary.
     */
    private final long bbsWon;
    private final long bbsWonPer100Hands;

    public DateSummaryRow(Comparable key, long handsPlayed, long dollarsWon, long wonPer100Hands, long bbsWon,
                          long bbsWonPer100Hands) {
        this.key = key;
        this.handsPlayed = handsPlayed;
        this.dollarsWon = dollarsWon;
        this.wonPer100Hands = wonPer100Hands;
        this.bbsWon = bbsWon;
        this.bbsWonPer100Hands = bbsWonPer100Hands;
    }

    public Comparable getKey() {
        return key;
    }

    public long getHandsPlayed() {
        return handsPlayed;
    }

    public long getHands() {
        return handsPlayed;
    }

    public long getHandCount() {
        return handsPlayed;
    }

    public long getDollarsWon() {
        return dollarsWon;
    }

    public long getAmountWon() {
        return dollarsWon;
    }

    public long getWinnings() {
        return dollarsWon;
    }

    public long getWonPer100Hands() {
        return wonPer100Hands;
    }

    public long getWinningsPer100Hands() {
        return wonPer100Hands;
    }

    public long getWinRate() {
        return wonPer100Hands;
    }

    public long getBbsWon() {
        return bbsWon;
    }

    public long getBigBlindsWon() {
        return bbsWon;
    }

    public long getBbsWonPer100Hands() {
        return bbsWonPer100Hands;
    }

    public long getBigBlindsWonPer100Hands() {
        return bbsWonPer100Hands;
    }

    public long getAverageBigBlind() {
        return bbsWonPer100Hands;
    }
}
