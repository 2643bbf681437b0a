/*
 * Fits an ordinary least-squares line to a two-row XY array and returns its endpoints at x 0 and
 * at the last x, in the same two-row shape. The slope is m = (nΣxy − ΣxΣy) / (nΣx² − (Σx)²), and
 * the intercept is b = (Σy − mΣx) / n. For example, the points (0,0), (1,2) and (2,4) give n 3, Σx
 * 3, Σy 6, Σx² 5 and Σxy 10. That makes m = (30 − 18) / (15 − 9) = 2 and b = 0, so the endpoints
 * are (0,0) and (2,4).
 */
package com.ixmemex.evlador.chart;

public class TrendLineCalculator {

    public double[][] computeTrendLine(double[][] dataset) {
        final int numberOfPoints = dataset[0].length;
        double[] x = new double[numberOfPoints];
        double[] y = new double[numberOfPoints];

        for (int i = 0; i < numberOfPoints; i++) {
            x[i] = dataset[0][i];
            y[i] = dataset[1][i];
        }

        double sumx = 0;
        double sumy = 0;
        double sumx2 = 0;
        double sumxy = 0;

        for (int i = 0; i < x.length; i++) {
            sumx = sumx + x[i];
            sumy = sumy + y[i];
            sumx2 = sumx2 + x[i] * x[i];
            sumxy = sumxy + x[i] * y[i];
        }

        double n = x.length;
        double m = ( (n * sumxy) - (sumx * sumy) ) / ( (n * sumx2) - (sumx * sumx) );
        double b = (sumy - m * sumx) / n;

        double x1 = 0;
        double y1 = m * x1 + b;
        double x2 = x[x.length - 1];
        double y2 = m * x2 + b;

        double[][] result = new double[2][2];
        result[0][0] = x1;
        result[1][0] = y1;
        result[0][1] = x2;
        result[1][1] = y2;
        return result;
    }

}
