/*
 * Holds one row's figures exactly as given to the constructor. Every field is final and nothing is
 * checked or derived, so callers must pass values already on the scale the display expects.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.statistics.HandType;

/**
 * One pocket-pair row of the leak detector: how often the hand was dealt, the shares of those
 * hands raised and played preflop, and the average take in big blinds.
 */
public class HandTypeStats {

    private final HandType handType;
    /**
     * A long count of hands dealt.
     */
    private final long timesPlayed;
    /**
     * The two shares are doubles whose scale, fraction or percent, is set by whoever builds the
     * row.
     */
    private final double preflopRaised;
    private final double vpip;
    /**
     * Average result per hand in big blinds; losing hands make it negative.
     */
    private final double averageTake;

    public HandTypeStats(HandType handType, long timesPlayed, double preflopRaised, double vpip, double averageTake) {
        this.handType = handType;
        this.timesPlayed = timesPlayed;
        this.preflopRaised = preflopRaised;
        this.vpip = vpip;
        this.averageTake = averageTake;
    }

    public HandType getHandType() {
        return handType;
    }

    public long getTimesPlayed() {
        return timesPlayed;
    }

    public double getPreflopRaised() {
        return preflopRaised;
    }

    public double getVpip() {
        return vpip;
    }

    public double getAverageTake() {
        return averageTake;
    }
}
