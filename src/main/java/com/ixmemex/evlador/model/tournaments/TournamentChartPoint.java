/*
 * Adds no state; the period, take in cents and tournament count are handed unchanged to
 * TournamentPeriodStats.
 */
package com.ixmemex.evlador.model.tournaments;

import org.jfree.data.time.RegularTimePeriod;

/**
 * One point of a tournament chart series as served by DatabaseAccess.
 */
public class TournamentChartPoint extends TournamentPeriodStats {

    public TournamentChartPoint(RegularTimePeriod period, long takeInCents, long tournamentsPlayed) {
        super(period, takeInCents, tournamentsPlayed);
    }
}
