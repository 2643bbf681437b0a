/*
 * Holds a tournament bankroll chart's two series exactly as given, without copying or checking
 * them. The getters return the same arrays, so a caller's changes show up for every holder.
 */
package com.ixmemex.evlador.chart;

/**
 * A tournament bankroll chart's winnings series and its trend line, each as [x row][y row].
 */
public class BankrollData {

    private final double[][] winningsSeries;
    private final double[][] trendlineSeries;

    public BankrollData(double[][] winningsSeries, double[][] trendlineSeries) {
        this.winningsSeries = winningsSeries;
        this.trendlineSeries = trendlineSeries;
    }

    public double[][] getWinningsSeries() {
        return winningsSeries;
    }

    public double[][] getTrendlineSeries() {
        return trendlineSeries;
    }
}
