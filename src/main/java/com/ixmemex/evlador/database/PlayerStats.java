/*
 * Carries counts per HandPlayerFact together with a weight and a minimum and maximum id, and
 * derives a percentage from any two fact counts.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.Percentages;

import java.util.EnumMap;

public class PlayerStats {

    private final EnumMap<HandPlayerFact, Integer> factCounts;
    private final double weight;
    private final long minId;
    private final long maxId;

    public PlayerStats(EnumMap<HandPlayerFact, Integer> factCounts, double weight, long minId, long maxId) {
        this.factCounts = factCounts;
        this.weight = weight;
        this.minId = minId;
        this.maxId = maxId;
    }

    /**
     * A fact absent from the map counts as 0 instead of failing when the null Integer is unboxed.
     */
    public int getFactCount(HandPlayerFact fact) {
        Integer count = factCounts.get(fact);
        return count == null ? 0 : count;
    }

    public double getWeight() {
        return weight;
    }

    public long getMinId() {
        return minId;
    }

    public long getMaxId() {
        return maxId;
    }

    /**
     * Compares the two counts through Percentages.percentOf; a fact missing from the map
     * contributes 0, so a missing denominator is handled however percentOf handles zero.
     */
    public double getRatio(HandPlayerFact numerator, HandPlayerFact denominator) {
        return Percentages.percentOf(getFactCount(numerator), getFactCount(denominator));
    }
}
