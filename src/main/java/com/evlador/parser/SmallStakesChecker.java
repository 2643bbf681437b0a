/*
 * Sums the non-rake parts of the first buy-in the given pattern finds in a hand's text, parsing
 * each part with CustomNumberParser.
 */
package com.evlador.parser;

import com.evlador.parser.util.CustomNumberParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a tournament's buy-in from a hand's text, for the stake limits of the licence. The pattern's
 * first group holds the buy-in's parts joined by '+', the rake last, e.g. "$1.98+$0.22" or
 * "$4.40+$5+$0.60".
 */
public class SmallStakesChecker {

    private final Pattern buyIn;

    public SmallStakesChecker(Pattern buyIn) {
        this.buyIn = buyIn;
    }

    /**
     * The buy-in without the rake, bounty included, in cents; 0 when the text gives none (a
     * freeroll).
     */
    public long getBuyInCents(String handText) {
        Matcher matcher = buyIn.matcher(handText);
        if (!matcher.find()) {
            return 0;
        }
        String[] parts = matcher.group(1).split("\\+");
        long cents = 0;
        // Every part but the last is summed, with a minimum of one part. "$1.98+$0.22" adds only
        // "$1.98", "$4.40+$5+$0.60" adds "$4.40" and "$5", and a lone "$10" counts in full.
        for (int i = 0; i < Math.max(1, parts.length - 1); i++) {
            cents += CustomNumberParser.parse(parts[i]);
        }
        return cents;
    }
}
