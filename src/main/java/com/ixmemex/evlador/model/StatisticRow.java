/*
 * Adapts one HandStatistics and one tournament Snapshot into row accessors. Each getter forwards
 * to a single method of one of the two objects without computing anything itself.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.model.tournaments.Snapshot;
import com.ixmemex.evlador.statistics.HandPlayerFact;

public class StatisticRow {

    private final HandStatistics statistic;
    private final Snapshot tournament;

    public StatisticRow(HandStatistics statistic, Snapshot tournament) {
        this.statistic = statistic;
        this.tournament = tournament;
    }

    public HandStatistics getStatistic() {
        return statistic;
    }

    public Snapshot getTournament() {
        return tournament;
    }

    /**
     * Returns statistic.getFactCount for the given fact.
     */
    public long getValueFor(HandPlayerFact fact) {
        return statistic.getFactCount(fact);
    }

    /**
     * getAverage, getTotal and getCount forward to getRatio, getHandCount and getSampleCount of
     * the same statistic.
     */
    public double getAverage() {
        return statistic.getRatio();
    }

    public long getTotal() {
        return statistic.getHandCount();
    }

    public long getCount() {
        return statistic.getSampleCount();
    }

    /**
     * The four tournament getters each read getTournament() and throw if the row was built with a
     * null Snapshot.
     */
    public long getTournamentId() {
        // Returns the snapshot's getTotalInCents.
        return getTournament().getTotalInCents();
    }

    public long getTournamentPlayers() {
        return getTournament().getBaseline();
    }

    public long getTournamentEntries() {
        return getTournament().getMaximum();
    }

    public Object getTournamentData() {
        return getTournament().getValue();
    }
}
