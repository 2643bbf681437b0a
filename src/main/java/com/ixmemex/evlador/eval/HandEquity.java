/*
 * Immutable wrapper around per-hand takes in big blinds. of copies the caller's array so later
 * changes to it don't reach the readings, and each reading scans the whole array on every call.
 */
package com.ixmemex.evlador.eval;

import java.util.Arrays;

/**
 * A player's recent results, one take in big blinds per hand, newest first, as the icon rules'
 * recent-form inputs read them.
 */
public final class HandEquity {

    /** No hands: every reading is 0. */
    public static final HandEquity EMPTY = new HandEquity(new double[0]);

    private final double[] takesInBigBlinds;

    private HandEquity(double[] takesInBigBlinds) {
        this.takesInBigBlinds = takesInBigBlinds;
    }

    public static HandEquity of(double[] takesInBigBlinds) {
        return new HandEquity(takesInBigBlinds.clone());
    }

    public int size() {
        return takesInBigBlinds.length;
    }

    /** The sum of the takes. */
    public double netBb() {
        return Arrays.stream(takesInBigBlinds).sum();
    }

    /** The biggest single win, or 0 when no hand was won. */
    public double bigWonBb() {
        // The maximum is clamped at 0: takes {-3, -1} give 0, while {2.5, -4} give 2.5.
        return Math.max(0, Arrays.stream(takesInBigBlinds).max().orElse(0));
    }

    /** The biggest single loss as a positive amount, or 0 when no hand was lost. */
    public double bigLostBb() {
        // The minimum is negated and then clamped: {2.5, -4} give 4, and an empty array gives 0
        // through orElse.
        return Math.max(0, -Arrays.stream(takesInBigBlinds).min().orElse(0));
    }
}
