package com.ixmemex.evlador.web;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A distribution given as ranges, each range's weight spread evenly over it.
 * Maps a fraction of the total weight to a value and a value to the
 * percentage of weight at or below it.
 */
final class WeightedDistribution {

    /** {lower bound, upper bound, weight} per range, sorted by lower bound. */
    private final List<double[]> points;
    private final double total;

    private WeightedDistribution(List<double[]> points, double total) {
        this.points = points;
        this.total = total;
    }

    /** null when there is no weight to map. */
    static WeightedDistribution of(List<double[]> raw) {
        List<double[]> sorted = new ArrayList<>(raw);
        sorted.sort(Comparator.comparingDouble(point -> point[0]));
        double total = 0;
        for (double[] point : sorted) {
            total += point[2];
        }
        // Returns null when the weights sum to zero or less (including an empty list), so callers
        // never divide by a zero total.
        return total > 0 ? new WeightedDistribution(sorted, total) : null;
    }

    double getTotal() {
        return total;
    }

    /** Value at the given fraction (0-1) of the total weight. */
    double valueAt(double percentile) {
        // Walks the sorted ranges until the cumulative weight reaches the target, then
        // interpolates inside that range. E.g. ranges {0,10,2} and {10,20,2}, fraction 0.75:
        // remaining 3 lies in the second range, giving 10 + 10*(1/2) = 15.
        double remaining = percentile * total;
        double left = 0;
        for (double[] point : points) {
            // Ranges with zero weight are skipped so the interpolation never divides by zero.
            if (left + point[2] >= remaining && point[2] > 0) {
                return point[0] + (point[1] - point[0]) * (remaining - left) / point[2];
            }
            left += point[2];
        }
        // Reached only when the target exceeds the total weight, e.g. a fraction above 1; gives
        // the highest upper bound.
        return points.get(points.size() - 1)[1];
    }

    /** Percentage (0-100) of the weight at or below the value. */
    double percentileOf(double value) {
        double mass = 0;
        for (double[] point : points) {
            if (value >= point[1]) {
                mass += point[2];
            } else if (value > point[0]) {
                // Adds the share of a range the value falls inside, e.g. value 15 in {10,20,2}
                // adds 1.
                mass += point[2] * (value - point[0]) / (point[1] - point[0]);
            }
        }
        return 100 * mass / total;
    }
}
