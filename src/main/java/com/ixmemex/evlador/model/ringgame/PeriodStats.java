/*
 * Immutable per-period totals that pair a JFreeChart RegularTimePeriod with a take in cents and a
 * hand count; the values are fixed at construction and read through getters.
 */
package com.ixmemex.evlador.model.ringgame;

import org.jfree.data.time.RegularTimePeriod;

public class PeriodStats {
    private final RegularTimePeriod period;
    /**
     * Whole cents in a long, so no fractional amount can be stored.
     */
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
