/*
 * Converts a part of a whole to a percentage, e.g. 25 of 200 gives 12.5; a zero whole yields an
 * infinite or NaN double.
 */
package com.ixmemex.evlador.statistics;

public class Percentages {
    public static double percentOf(double part, double whole) {
        return 100.0*part / whole;
    }
}
