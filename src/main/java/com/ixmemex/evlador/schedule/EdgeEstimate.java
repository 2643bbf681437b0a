/*
 * Holds one edge estimate as SharkScope returns it; isValid decides on roi alone, and the other
 * accessors are plain reads, some under second names (margin for profit, reason for state).
 */
package com.ixmemex.evlador.schedule;

/**
 * SharkScope's estimate of the player's edge in a scheduled tournament: the ROI in percent with
 * its range, the profit it is worth, how many of the player's games it rests on and how sure it
 * is. Without a value the state says why there is none (NO_PROFILE, STALE, ...).
 */
public record EdgeEstimate(String state, Double roi, Double profit, Double low, Double high, String confidence,
                           Long games, String playerName, String baseline, Boolean hasField, Integer age) {

    /** Whether there is an estimate to show. */
    public boolean isValid() {
        return roi != null;
    }

    /** The estimated ROI in percent. */
    public double value() {
        // Unboxes roi, so it throws NullPointerException when isValid is false; check isValid
        // first.
        return roi;
    }

    /**
     * The range ends may be null even when isValid is true, since only roi is checked.
     */
    public Double rangeLow() {
        return low;
    }

    public Double rangeHigh() {
        return high;
    }

    /** The estimated profit per entry, in the tournament's currency. */
    public Double margin() {
        return profit;
    }

    /** Why there is no estimate. */
    public String reason() {
        return state;
    }
}
