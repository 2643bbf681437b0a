/*
 * Turns a list of game records into three running-total series, each a two-row array: row 0 holds
 * x positions and row 1 the running totals, the shape DefaultXYDataset takes. create runs the same
 * accumulation three times, once for each per-record contribution: every count, counts of active
 * records only, and counts of inactive records only.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.model.ringgame.GameRecord;

import java.util.List;
import java.util.function.ToLongFunction;

/**
 * The accumulated series behind the bankroll chart: total winnings and the showdown and
 * non-showdown splits.
 */
public final class BankrollSeries {

    private final double[][] totalWinnings;
    private final double[][] showdownWinnings;
    private final double[][] nonShowdownWinnings;

    private BankrollSeries(double[][] totalWinnings, double[][] showdownWinnings,
                           double[][] nonShowdownWinnings) {
        this.totalWinnings = totalWinnings;
        this.showdownWinnings = showdownWinnings;
        this.nonShowdownWinnings = nonShowdownWinnings;
    }

    public static BankrollSeries create(List<GameRecord> games, int startingCounter) {
        return new BankrollSeries(
                accumulate(games, GameRecord::getCount, startingCounter),
                accumulate(games, record -> record.isActive() ? record.getCount() : 0L, startingCounter),
                accumulate(games, record -> !record.isActive() ? record.getCount() : 0L, startingCounter));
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

    /**
     * Point 0 is the starting counter at x 0, and point i is the total after i records. For
     * example, a start of 500 followed by counts of 200 and -300 gives y values 5.0, 7.0 and 4.0
     * at x 0, 1 and 2. The sum is kept as a long and divided by 100 only per point, so rounding
     * does not build up. An empty list yields the single starting point.
     */
    private static double[][] accumulate(List<GameRecord> games, ToLongFunction<GameRecord> value, int startingCounter) {
        double[][] data = new double[2][games.size() + 1];
        data[0][0] = 0;
        data[1][0] = startingCounter / 100.0;
        long counter = startingCounter;
        int i = 1;
        for (GameRecord g : games) {
            counter = counter + value.applyAsLong(g);
            data[0][i] = (double) i;
            data[1][i] = (double) counter / 100.0;
            i++;
        }
        return data;
    }

}
