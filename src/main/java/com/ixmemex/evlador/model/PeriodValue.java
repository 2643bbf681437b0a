/*
 * Pairs a JFreeChart time period with a numeric value, holding one data point of a time series.
 */
package com.ixmemex.evlador.model;

import org.jfree.data.time.RegularTimePeriod;

public class PeriodValue {

    private final RegularTimePeriod period;
    private final double value;

    public PeriodValue(final RegularTimePeriod period, final double value) {
        this.period = period;
        this.value = value;
    }

    public RegularTimePeriod getPeriod() {
        return period;
    }

    public double getValue() {
        return value;
    }
}
