/*
 * Turns a list of per-hand values into an int array, either indexed by 1-based hand number or
 * sampled at given hand numbers.
 */
package com.ixmemex.evlador.chart;

import java.util.List;

public final class ChartValueMapper {

    private ChartValueMapper() {
    }

    /**
     * With null handNumbers, slot 0 is -1 and the list follows, so [5,7] gives [-1,5,7]; otherwise
     * each hand number is looked up through valueAt.
     */
    public static int[] mapValues(List<Integer> allValues, int[] handNumbers) {
        if (handNumbers == null) {
            int[] values = new int[allValues.size() + 1];
            values[0] = -1;
            for (int i = 0; i < allValues.size(); i++) {
                values[i + 1] = allValues.get(i);
            }
            return values;
        } else {
            int[] values = new int[handNumbers.length];
            for (int i = 0; i < handNumbers.length; i++) {
                values[i] = valueAt(allValues, handNumbers[i]);
            }
            return values;
        }
    }

    private static int valueAt(List<Integer> allValues, int handNumber) {
        if (handNumber <= 0 || allValues.isEmpty()) {
            return -1;
        }
        // Hand numbers past the end clamp to the last value: with three values, hand 10 reads
        // index 2.
        return allValues.get(Math.min(handNumber - 1, allValues.size() - 1));
    }

    /**
     * The same -1 that mapValues and valueAt return for missing entries.
     */
    public static final int MISSING_VALUE = -1;
}
