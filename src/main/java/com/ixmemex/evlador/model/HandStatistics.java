/*
 * Holds counts of hand facts together with a ratio, a hand count and a sample count. ratioOf turns
 * two fact counts into a percentage through Percentages, and withCounts gives a copy with new
 * totals.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.Percentages;

import java.util.EnumMap;

public class HandStatistics {

    private final EnumMap<HandPlayerFact, Integer> factCounts;
    private final double ratio;
    private final long handCount;
    private final long sampleCount;

    public HandStatistics(final EnumMap<HandPlayerFact, Integer> factCounts, final double ratio, final long handCount, final long sampleCount) {
        this.factCounts = factCounts;
        this.ratio = ratio;
        this.handCount = handCount;
        this.sampleCount = sampleCount;
    }

    /**
     * A fact missing from the map counts as 0, so callers never get null.
     */
    public int getFactCount(final HandPlayerFact fact) {
        final Integer count = factCounts.get(fact);
        return count == null ? 0 : count;
    }

    public double getRatio() {
        return ratio;
    }

    public long getHandCount() {
        return handCount;
    }

    public long getSampleCount() {
        return sampleCount;
    }

    /**
     * The new instance keeps a reference to the same map as this one, not a copy.
     */
    public HandStatistics withCounts(final long handCount, final long sampleCount) {
        return new HandStatistics(factCounts, ratio, handCount, sampleCount);
    }

    public double ratioOf(final HandPlayerFact numerator, final HandPlayerFact denominator) {
        return Percentages.percentOf(getFactCount(numerator), getFactCount(denominator));
    }
}
