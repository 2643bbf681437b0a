/*
 * Groups four predicates over a HandPlayerSummary; each one ignores its argument and returns
 * false.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.summary.HandPlayerSummary;

public class PlaceholderStatistics {

    /**
     * The argument is never read, so a null summary is accepted without error.
     */
    public static boolean isStatA(HandPlayerSummary handPlayerFact) {
        return false;
    }

    public static boolean isStatB(HandPlayerSummary handPlayerFact) {
        return false;
    }

    public static boolean isStatC(HandPlayerSummary handPlayerFact) {
        return false;
    }

    public static boolean isStatD(HandPlayerSummary handPlayerFact) {
        return false;
    }

}
