/*
 * Holds the four series of a bankroll chart as passed to the constructor, without copying them or
 * checking their lengths. Each getter returns the stored array itself, so changes made through one
 * reference are seen by all holders.
 */
package com.ixmemex.evlador.chart;

/**
 * The series of a bankroll chart, each as [x row][y row]: total winnings, its showdown and
 * non-showdown parts and the trend line of the total.
 */
public class ChartData {

    /**
     * By the [x row][y row] layout, index 0 holds the x values and index 1 the y values; every
     * series here follows that layout.
     */
    private final double[][] totalWinnings;
    private final double[][] showdownWinnings;
    private final double[][] nonShowdownWinnings;
    private final double[][] trendline;

    public ChartData(double[][] totalWinnings, double[][] showdownWinnings, double[][] nonShowdownWinnings,
                     double[][] trendline) {
        this.totalWinnings = totalWinnings;
        this.showdownWinnings = showdownWinnings;
        this.nonShowdownWinnings = nonShowdownWinnings;
        this.trendline = trendline;
    }

    public double[][] getTotalWinnings() {
        return totalWinnings;
    }

    public double[][] getShowdownWinnings() {
        return showdownWinnings;
    }

    public double[][] getNonShowdownWinnings() {
        return nonShowdownWinnings;
    }

    public double[][] getTrendline() {
        return trendline;
    }
}
