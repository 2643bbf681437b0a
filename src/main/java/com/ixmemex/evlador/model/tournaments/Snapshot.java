/*
 * Immutable generic snapshot of a value with a total in cents, a count, a ratio, minimum, maximum
 * and baseline figures, and an adjustment. The public constructor always starts the adjustment at
 * zero. withCounts and withAdjustment return new instances through a private copy constructor that
 * takes every other field from the base, so chained calls never change an existing snapshot. The
 * alias getters at the end read the same fields under tournament-result names.
 */
package com.ixmemex.evlador.model.tournaments;

public class Snapshot<T> {
    private final T value;
    private final long totalInCents;
    private final long totalCount;
    private final double ratio;
    private final long minimum;
    private final long maximum;
    private final long baseline;
    private final long adjustment;

    public Snapshot(T value, long totalInCents, long totalCount, double ratio, long minimum, long maximum, long baseline) {
        this.totalInCents = totalInCents;
        this.totalCount = totalCount;
        this.ratio = ratio;
        this.value = value;
        this.minimum = minimum;
        this.maximum = maximum;
        this.baseline = baseline;
        this.adjustment = 0;
    }

    /**
     * Copies value, total in cents, ratio, maximum and baseline from base and takes only the
     * count, minimum and adjustment from the arguments.
     */
    private Snapshot(Snapshot<T> base, long totalCount, long minimum, long adjustment) {
        this.value = base.value;
        this.totalInCents = base.totalInCents;
        this.totalCount = totalCount;
        this.ratio = base.ratio;
        this.minimum = minimum;
        this.maximum = base.maximum;
        this.baseline = base.baseline;
        this.adjustment = adjustment;
    }

    /**
     * Keeps the current adjustment, so withAdjustment(5).withCounts(10, 2) still reports an
     * adjustment of 5.
     */
    public Snapshot<T> withCounts(long totalCount, long minimum) {
        return new Snapshot<>(this, totalCount, minimum, this.adjustment);
    }

    /**
     * Keeps the current count and minimum and replaces only the adjustment.
     */
    public Snapshot<T> withAdjustment(long adjustment) {
        return new Snapshot<>(this, this.totalCount, this.minimum, adjustment);
    }

    public long getAdjustment() {
        return adjustment;
    }

    public T getValue() {
        return value;
    }

    public long getTotalInCents() {
        return totalInCents;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public double getRatio() {
        return ratio;
    }

    public long getMinimum() {
        return minimum;
    }

    public long getMaximum() {
        return maximum;
    }

    public long getBaseline() {
        return baseline;
    }

    /*
     * The tournament totals under the names the dashboard reads them by: the total count holds the
     * winnings in cents, the ratio the buy-ins won, the minimum the buy-ins paid in cents and the
     * adjustment the fees recorded for the tournaments.
     */

    public long getWinnings() {
        return totalCount;
    }

    public double getBuyInsWon() {
        return ratio;
    }

    public long getBuyInTotal() {
        return minimum;
    }

    public long getRakePaid() {
        return adjustment;
    }
}
