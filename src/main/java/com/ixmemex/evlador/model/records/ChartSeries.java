/*
 * Adds no state; the period, take in cents and hand count go straight to the PeriodStats
 * constructor in that order.
 */
package com.ixmemex.evlador.model.records;

import com.ixmemex.evlador.model.ringgame.PeriodStats;

import org.jfree.data.time.RegularTimePeriod;

/**
 * A chart series as served by ChartService: the take and hands of one period.
 */
public class ChartSeries extends PeriodStats {

    public ChartSeries(RegularTimePeriod period, long takeInCents, long handsPlayed) {
        super(period, takeInCents, handsPlayed);
    }
}
