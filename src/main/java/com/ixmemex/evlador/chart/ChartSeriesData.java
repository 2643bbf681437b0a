/*
 * Aligns several statistics' sparse (x, y) series onto one shared, ascending x axis and evaluates
 * formulas over them. fromStatisticMap takes the union of all x values and copies each statistic's
 * y values to the matching index, leaving NaN where a statistic has no point. getValues and
 * computeFormula both return arrays indexed like xValues, so position i always refers to
 * xValues[i].
 */
package com.ixmemex.evlador.chart;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

public final class ChartSeriesData {

    /**
     * Ascending with no duplicates, because it is filled from a TreeSet.
     */
    private final double[] xValues;

    private final Map<ChartStatistic, double[]> statisticValues;

    private ChartSeriesData(double[] xValues, Map<ChartStatistic, double[]> statisticValues) {
        this.xValues = xValues;
        this.statisticValues = statisticValues;
    }

    /**
     * Each map value holds x values in row 0 and y values in row 1. Example: A with x {1,3} and B
     * with x {2,3} give xValues {1,2,3}, and A becomes {a1, NaN, a3}. A null value adds no x
     * values but still yields an all-NaN series for its key.
     */
    public static ChartSeriesData fromStatisticMap(Map<ChartStatistic, double[][]> dataMap) {
        // Collect all unique x-values across all statistics (the union).
        TreeSet<Double> uniqueX = new TreeSet<>();
        for (double[][] xy : dataMap.values()) {
            if (xy == null) {
                continue;
            }
            for (double x : xy[0]) {
                uniqueX.add(x);
            }
        }
        double[] xValues = new double[uniqueX.size()];
        Map<Double, Integer> xIndexMap = new HashMap<>();
        int idx = 0;
        for (var x : uniqueX) {
            xValues[idx] = x;
            xIndexMap.put(x, idx);
            idx++;
        }

        // Expand each statistic's sparse data to the full x-axis.
        Map<ChartStatistic, double[]> statValues = new LinkedHashMap<>();
        for (var entry : dataMap.entrySet()) {
            double[] values = new double[xValues.length];
            Arrays.fill(values, Double.NaN);
            double[][] xy = entry.getValue();
            if (xy != null) {
                for (int i = 0; i < xy[0].length; i++) {
                    Integer index = xIndexMap.get(xy[0][i]);
                    if (index != null) {
                        // If one series lists the same x twice, the later y overwrites the
                        // earlier.
                        values[index] = xy[1][i];
                    }
                }
            }
            statValues.put(entry.getKey(), values);
        }

        return new ChartSeriesData(xValues, statValues);
    }

    public double[] getXValues() {
        return xValues;
    }

    /**
     * A statistic absent from the map gets a fresh all-NaN array of full length rather than null.
     */
    public double[] getValues(ChartStatistic statistic) {
        double[] values = statisticValues.get(statistic);
        if (values != null) {
            return values;
        }
        values = new double[xValues.length];
        Arrays.fill(values, Double.NaN);
        return values;
    }

    public double[] computeFormula(ChartStatisticFormula formula) {
        double[] result = new double[xValues.length];
        // Collect the series arrays for each statistic referenced by the formula
        Map<ChartStatistic, double[]> statArrays = new LinkedHashMap<>();
        for (var stat : formula.getStatistics()) {
            statArrays.put(stat, getValues(stat));
        }
        // Evaluate the formula at each x-index
        Map<ChartStatistic, Double> variables = new HashMap<>();
        // The variables map is cleared and refilled at every index, so the formula receives only
        // the statistics that have a non-NaN value at that x.
        for (int i = 0; i < xValues.length; i++) {
            variables.clear();
            for (var entry : statArrays.entrySet()) {
                double value = entry.getValue()[i];
                if (!Double.isNaN(value)) {
                    variables.put(entry.getKey(), value);
                }
            }
            result[i] = formula.evaluate(variables);
        }
        return result;
    }
}
