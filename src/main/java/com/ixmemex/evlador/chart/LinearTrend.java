/*
 * Fits a least-squares straight line to a two-row point array (row 0 x, row 1 y) and returns the
 * two end points for drawing it.
 */
package com.ixmemex.evlador.chart;

public class LinearTrend {

    // Least-squares line through the points, evaluated at x = 0 and at the last x; returns {{x1, x2}, {y1, y2}}.
    public double[][] trendEndpoints(double[][] points) {
        double sumXY = 0;
        double sumY = 0;
        double sumX = 0;
        double sumX2 = 0;

        final int count = points[0].length;
        for (int i = 0; i < count; i++) {
            final double x = points[0][i];
            final double y = points[1][i];
            sumX += x;
            sumY += y;
            sumXY += x * y;
            sumX2 += x * x;
        }

        // For points (1,2), (2,4), (3,6): a = (84 − 72) / (42 − 36) = 2, b = 0. With one point or
        // all x equal, the denominator is 0 and a is NaN or infinite.
        final double a = (count * sumXY - sumX * sumY) / (count * sumX2 - sumX * sumX);
        final double b = (sumY - a * sumX) / count;
        final double x1 = 0;
        final double y1 = a * x1 + b;
        // Uses the last point's x, which is the largest only when x values are ascending.
        final double x2 = points[0][count - 1];
        final double y2 = a * x2 + b;

        final double[][] result = new double[2][2];
        result[0][0] = x1;
        result[1][0] = y1;
        result[0][1] = x2;
        result[1][1] = y2;
        return result;
    }
}
