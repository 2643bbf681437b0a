/*
 * Holds a JFreeChart time period and a double value, both final and set once in the constructor,
 * and returns them through getters.
 */
package com.ixmemex.evlador.database;

import org.jfree.data.time.RegularTimePeriod;

public class TimeValuePoint {
    private final RegularTimePeriod period;
    private final double value;

    public TimeValuePoint(RegularTimePeriod period, double value) {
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
