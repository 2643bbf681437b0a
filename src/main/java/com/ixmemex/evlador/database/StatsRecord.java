/*
 * Holds one immutable row of aggregated statistics for a grouping value of type T: a total, a win
 * count, a ratio, and a sum, minimum and maximum. The constructor stores each argument as given,
 * without checking it or deriving anything from it.
 */
package com.ixmemex.evlador.database;

public class StatsRecord<T> {

    private final T value;
    private final long total;
    private final long wins;
    private final double ratio;
    private final long sum;
    private final long minimum;
    private final long maximum;

    public StatsRecord(T value, long total, long wins, double ratio, long sum, long minimum, long maximum) {
        this.total = total;
        this.wins = wins;
        this.ratio = ratio;
        this.value = value;
        this.sum = sum;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public T getValue() {
        return value;
    }

    public long getTotal() {
        return total;
    }

    public long getWins() {
        return wins;
    }

    public double getRatio() {
        return ratio;
    }

    public long getSum() {
        return sum;
    }

    public long getMinimum() {
        return minimum;
    }

    public long getMaximum() {
        return maximum;
    }

}
