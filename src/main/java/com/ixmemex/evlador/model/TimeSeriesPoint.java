/*
 * Immutable aggregate for one JFreeChart time period: a total, a count, a maximum, a minimum and a
 * separate sum, all longs stored exactly as passed. The constructor performs no checks, so count
 * may be 0 and minimum may exceed maximum.
 */
package com.ixmemex.evlador.model;

import org.jfree.data.time.RegularTimePeriod;

public class TimeSeriesPoint {

    private final RegularTimePeriod period;
    private final long totalAmount;
    private final long count;
    private final long maxAmount;
    private final long minAmount;
    private final long sum;

    public TimeSeriesPoint(RegularTimePeriod period, long totalAmount, long count, long maxAmount, long minAmount, long sum) {
        this.period = period;
        this.totalAmount = totalAmount;
        this.count = count;
        this.maxAmount = maxAmount;
        this.minAmount = minAmount;
        this.sum = sum;
    }

    public long getSum() {
        return sum;
    }

    public RegularTimePeriod getPeriod() {
        return period;
    }

    public long getMaxAmount() {
        return maxAmount;
    }

    public long getMinAmount() {
        return minAmount;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public long getCount() {
        return count;
    }

    /** The ring game hands played, which ChartDataMerger passes as the third figure. */
    public long getHandsPlayed() {
        // Reads the same field as getMaxAmount, so both getters always return equal values.
        return maxAmount;
    }

}
