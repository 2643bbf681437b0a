/*
 * Immutable holder pairing a chart time period with a take-in amount in cents and a hand count,
 * all fixed at construction; toString lists the hand count, the period and the take-in.
 */
package com.ixmemex.evlador.database;

import org.jfree.data.time.RegularTimePeriod;

/** Total hands played / Take in cents in a given period */
public class PeriodStats
{
    /**
     * Any JFreeChart RegularTimePeriod, for example a Day or a Month.
     */
    private final RegularTimePeriod period;
    private final long takeInCents;
    private final long handsPlayed;

    public PeriodStats(RegularTimePeriod period, long takeInCents, long handsPlayed) {
        this.period = period;
        this.takeInCents = takeInCents;
        this.handsPlayed = handsPlayed;
    }

    public RegularTimePeriod getPeriod() {
        return period;
    }

    public long getTakeInCents() {
        return takeInCents;
    }

    public long getHandsPlayed() {
        return handsPlayed;
    }

    @Override
    public String toString() {
        return "Foobar{" +
                "handsPlayed=" + handsPlayed +
                ", period=" + period +
                ", takeInCents=" + takeInCents +
                '}';
    }
}
