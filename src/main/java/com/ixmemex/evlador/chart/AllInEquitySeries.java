/*
 * Turns a list of hand records into a two-row array in the layout DefaultXYDataset expects: row 0
 * holds hand indices and row 1 a running total. Each public method chooses what each hand adds to
 * the total, either getAmountWon alone or getAmountWon plus getEquityDifference. It also chooses
 * whether amounts are divided by 100 or by each hand's big blind, and which starting value comes
 * first.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.model.HandRecord;

import java.util.List;

/**
 * Builds cumulative all-in series from hand records, measured in hundredths or in big blinds.
 */
public final class AllInEquitySeries {

    /**
     * Only static methods; no instances.
     */
    private AllInEquitySeries() {
    }

    /**
     * What each hand's amounts are divided by: 100, or the hand's big blind.
     */
    public enum Scale {
        HUNDREDTHS,
        BIG_BLIND
    }

    public static double[][] equitySeriesFrom(int startingBalance, List<HandRecord> records) {
        // The starting balance arrives in hundredths, so 15000 becomes a first y value of 150.0.
        return buildSeries(records, false, Scale.HUNDREDTHS, startingBalance / 100.0);
    }

    public static double[][] winningsSeriesFrom(int startingBalance, List<HandRecord> records) {
        return buildSeries(records, true, Scale.HUNDREDTHS, startingBalance / 100.0);
    }

    public static double[][] equitySeries(List<HandRecord> records) {
        return buildSeries(records, false, Scale.HUNDREDTHS, 0.0d);
    }

    public static double[][] winningsSeries(List<HandRecord> records) {
        return buildSeries(records, true, Scale.HUNDREDTHS, 0.0d);
    }

    public static double[][] bigBlindEquitySeries(List<HandRecord> records) {
        return buildSeries(records, false, Scale.BIG_BLIND, 0.0d);
    }

    public static double[][] bigBlindWinningsSeries(List<HandRecord> records) {
        return buildSeries(records, true, Scale.BIG_BLIND, 0.0d);
    }

    /**
     * For two hands with amountWon 500 and -200, equityDifference 100 and 0, HUNDREDTHS and a
     * start of 0, the result is x = 0,1,2 with y = 0,5,3 without cumulateWinnings, or 0,6,4 with
     * it. An empty list yields the single point (0, startingBalance).
     */
    private static double[][] buildSeries(List<HandRecord> records, boolean cumulateWinnings, Scale scale, double startingBalance) {
        final double[][] values = new double[2][records.size() + 1];
        values[0][0] = 0.0d;
        values[1][0] = startingBalance;
        double total = startingBalance;
        int index = 1;
        for (HandRecord record : records) {
            final double divisor = switch (scale) {
                case HUNDREDTHS -> 100.0d;
                case BIG_BLIND -> record.getBigBlind();
            };
            final double equity = record.getAmountWon() / divisor;
            final double winnings = record.getEquityDifference() / divisor;
            total += cumulateWinnings ? equity + winnings : equity;
            values[0][index] = index;
            values[1][index] = total;
            index++;
        }
        return values;
    }
}
