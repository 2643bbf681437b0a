/*
 * Adds no state of its own; the period and value are passed straight to PeriodValue's constructor.
 */
package com.ixmemex.evlador.model;

import org.jfree.data.time.RegularTimePeriod;

/**
 * One point of a chart series served by ChartService.
 */
public class ChartDataPoint extends PeriodValue {

    public ChartDataPoint(RegularTimePeriod period, double value) {
        super(period, value);
    }
}
