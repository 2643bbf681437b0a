/*
 * Immutable per-period totals that pair a JFreeChart RegularTimePeriod with a take in cents and a
 * count of tournaments played; the values are fixed at construction and read through getters.
 */
package com.ixmemex.evlador.model.tournaments;

import org.jfree.data.time.RegularTimePeriod;

public class TournamentPeriodStats {
    private final RegularTimePeriod period;
    private final long takeInCents;
    /**
     * A count of tournaments, kept separate from the take, which is in cents.
     */
    private final long tournamentsPlayed;

    public TournamentPeriodStats(RegularTimePeriod period, long takeInCents, long tournamentsPlayed) {
        this.period = period;
        this.takeInCents = takeInCents;
        this.tournamentsPlayed = tournamentsPlayed;
    }

    public RegularTimePeriod getPeriod() {
        return period;
    }

    public long getTakeInCents() {
        return takeInCents;
    }

    public long getTournamentsPlayed() {
        return tournamentsPlayed;
    }

    @Override
    public String toString() {
        return "Foobar{" +
                "tournamentsPlayed=" + tournamentsPlayed +
                ", period=" + period +
                ", takeInCents=" + takeInCents +
                '}';
    }
}
