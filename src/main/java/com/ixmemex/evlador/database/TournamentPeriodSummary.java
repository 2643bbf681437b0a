/*
 * Immutable value holding a chart time period together with the take in cents and the number of
 * tournaments played in it. toString lists all three fields.
 */
package com.ixmemex.evlador.database;

import org.jfree.data.time.RegularTimePeriod;

public class TournamentPeriodSummary {

    /**
     * A JFreeChart RegularTimePeriod, such as a day or a month, stored as given.
     */
    private final RegularTimePeriod period;
    private final long takeInCents;
    private final long tournamentsPlayed;

    public TournamentPeriodSummary(RegularTimePeriod period, long takeInCents, long tournamentsPlayed) {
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
