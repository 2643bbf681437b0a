/*
 * Holds one buy-in reader per supported network, each built once from a regex that finds the
 * buy-in parts in a tournament hand header, and returns the right one for a network.
 */
package com.evlador.parser.networks;

import com.evlador.parser.SmallStakesChecker;
import com.evlador.parser.model.PokerNetwork;

import java.util.regex.Pattern;

/**
 * The buy-in readers of the networks whose tournament hands give the buy-in.
 */
public final class SmallStakesCheckerSelector {

    /**
     * An amount may carry a currency symbol before or after it, and digits mixed with dots or
     * commas, e.g. "$1.98" or "0.90€".
     */
    private static final String AMOUNT = "[$\u20ac\u00a3]?\\d[\\d.,]*[$\u20ac\u00a3]?";
    /**
     * Group 1 is one amount followed by at least one plus-joined amount with optional spaces, so
     * "$0.90 + $0.10" is captured whole while a lone amount does not match.
     */
    private static final String PARTS = "(" + AMOUNT + "(?:\\s?\\+\\s?" + AMOUNT + ")+)";

    /**
     * "Tournament #2800000000, $1.98+$0.22 USD Hold'em No Limit"
     */
    private static final SmallStakesChecker STARS = new SmallStakesChecker(Pattern.compile("Tournament #\\d+, " + PARTS));
    /**
     * "Tournament "Freeroll" buyIn: 0.90€ + 0.10€ level: 1"
     */
    private static final SmallStakesChecker WINAMAX = new SmallStakesChecker(Pattern.compile("buyIn: " + PARTS));
    /**
     * "Tournament #123456789 $0.90 + $0.10 - Table #1 9 Max"
     */
    private static final SmallStakesChecker _888 = new SmallStakesChecker(Pattern.compile("Tournament #\\d+ " + PARTS));

    private SmallStakesCheckerSelector() {
    }

    /**
     * Null for a network whose hands do not give the buy-in.
     */
    public static SmallStakesChecker getSmallStakesChecker(PokerNetwork network) {
        // A null network makes the switch throw NullPointerException rather than return null.
        switch (network) {
            case POKER_STARS:
                return STARS;
            case WINAMAX_POKER:
                return WINAMAX;
            case _888_POKER:
                return _888;
            default:
                return null;
        }
    }
}
