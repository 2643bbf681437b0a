/*
 * Pairs a PlayerStats with its summary StatsRecord and exposes their values through forwarding
 * getters, several of them under names that differ from the source field.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.statistics.HandPlayerFact;

public class PlayerStatsHolder {

    private final PlayerStats stats;
    private final StatsRecord summary;

    public PlayerStatsHolder(PlayerStats stats, StatsRecord summary) {
        this.stats = stats;
        this.summary = summary;
    }

    public PlayerStats getStats() {
        return stats;
    }

    public StatsRecord getSummary() {
        return summary;
    }

    public long getFactValue(HandPlayerFact fact) {
        return stats.getFactCount(fact);
    }

    /**
     * Each getter passes one field through unchanged: weight for getAverage, minimum id for
     * getTotal, maximum id for getCount, and the summary's maximum and minimum for
     * getSummaryPlayers and getSummaryMax.
     */
    public double getAverage() {
        return stats.getWeight();
    }

    public long getTotal() {
        return stats.getMinId();
    }

    public long getCount() {
        return stats.getMaxId();
    }

    public long getSummaryHands() {
        return getSummary().getTotal();
    }

    public long getSummaryPlayers() {
        return getSummary().getMaximum();
    }

    public long getSummaryMax() {
        return getSummary().getMinimum();
    }

    public Object getSummaryValue() {
        return getSummary().getValue();
    }
}
