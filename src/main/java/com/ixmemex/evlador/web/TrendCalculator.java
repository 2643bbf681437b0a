/*
 * Computes a weighted least-squares line over values placed at x = 0, 1, 2 and so on, in up to
 * three passes over the same points. The first pass finds the weighted means, the second the sums
 * of squares and cross products, and the third, only when errors are given, the residuals behind
 * the slope's standard error. weightOf decides in every pass which points take part, so all passes
 * agree on the point set.
 */
package com.ixmemex.evlador.web;

/**
 * Fits a straight line through a series of values taken one after another (missing values are
 * NaN) and tells whether its slope is certain.
 */
final class TrendCalculator {

    /** A slope is certain when it lies more than this many standard errors from zero. */
    static final double CERTAIN_ERRORS = 2.0;

    private TrendCalculator() {
    }

    /**
     * The least-squares slope of the values against their position, each value weighted by the
     * inverse square of its standard error when the errors are given, or null with fewer than two
     * values. The label is "rising" or "falling" when errors are given and the slope is certain,
     * else null.
     */
    static Result fit(double[] ys, double[] samples) {
        double weightSum = 0;
        double xSum = 0;
        double ySum = 0;
        int points = 0;
        // Points with a NaN value or zero weight are skipped, so a skipped index just leaves a gap
        // in x.
        for (int i = 0; i < ys.length; i++) {
            double weight = weightOf(samples, i);
            if (Double.isNaN(ys[i]) || weight <= 0) {
                continue;
            }
            weightSum += weight;
            xSum += weight * i;
            ySum += weight * ys[i];
            points++;
        }
        // Example without errors: ys {1, NaN, 3} keeps x 0 and 2, giving xMean 1, yMean 2, sxx 2,
        // sxy 2 and a slope of 1.
        if (points < 2) {
            return null;
        }
        double xMean = xSum / weightSum;
        double yMean = ySum / weightSum;
        double sxx = 0;
        double sxy = 0;
        for (int i = 0; i < ys.length; i++) {
            double weight = weightOf(samples, i);
            if (Double.isNaN(ys[i]) || weight <= 0) {
                continue;
            }
            sxx += weight * (i - xMean) * (i - xMean);
            sxy += weight * (i - xMean) * (ys[i] - yMean);
        }
        if (sxx == 0) {
            return null;
        }
        double slope = sxy / sxx;
        String label = null;
        // The standard error has points - 2 degrees of freedom, so with only two points, or
        // without errors, no label is given.
        if (samples != null && points > 2) {
            double residuals = 0;
            for (int i = 0; i < ys.length; i++) {
                double weight = weightOf(samples, i);
                if (!Double.isNaN(ys[i]) && weight > 0) {
                    double residual = ys[i] - (yMean + slope * (i - xMean));
                    residuals += weight * residual * residual;
                }
            }
            // The weighted residual variance over points - 2, divided by sxx, is the slope's
            // variance; its square root is the error the slope is measured against.
            double standardError = Math.sqrt(residuals / (points - 2) / sxx);
            if (Math.abs(slope) > CERTAIN_ERRORS * standardError) {
                label = slope > 0 ? "rising" : "falling";
            }
        }
        return new Result(slope, label);
    }

    /**
     * Without errors every point weighs 1. Otherwise samples must be at least as long as ys, and a
     * NaN, zero or negative error gives weight 0, which removes the point.
     */
    private static double weightOf(double[] samples, int index) {
        if (samples == null) {
            return 1;
        }
        double error = samples[index];
        return Double.isNaN(error) || error <= 0 ? 0 : 1 / (error * error);
    }

    /** A fit: the slope per step, and its certainty label or null. */
    record Result(double value, String label) {
    }
}
