/*
 * Converts between card text, Card objects and a numbering from 1 to 52 that differs from Card's
 * byte code. The number is the rank's position in "AKQJT98765432" plus one, plus 13 times the
 * suit's position in "cdhs". So Ac is 1, 2c is 13 and 2s is 52, with 0 standing for no card. It
 * also builds two-card hand-type keys.
 */
package com.evlador.parser.util;

import com.evlador.parser.model.Card;
import com.google.common.base.Preconditions;

public class CardUtils {
    private final static String SUITS = "cdhs";
    private final static String RANKS = "AKQJT98765432";
    private static Integer lastValue;

    /**
     * Maps '2' through 'A' to 1 through 13 and throws for any other character.
     */
    private static int cardValue(final char cardValue) {
        switch (cardValue) {
            case '2':
                return 1;
            case '3':
                return 2;
            case '4':
                return 3;
            case '5':
                return 4;
            case '6':
                return 5;
            case '7':
                return 6;
            case '8':
                return 7;
            case '9':
                return 8;
            case 'T':
                return 9;
            case 'J':
                return 10;
            case 'Q':
                return 11;
            case 'K':
                return 12;
            case 'A':
                return 13;
        }
        throw new IllegalArgumentException("Not a valid cardValue value");
    }

    public static int toInt(final String card) {
        // For "Kh", K sits at 1, giving 2, and h sits at 2, adding 26, for 28. A character missing
        // from the strings contributes indexOf's -1.
        return RANKS.indexOf(card.substring(0, 1)) + 1 + SUITS.indexOf(card.substring(1, 2)) * 13;
    }

    public static String toString(final Integer value) {
        lastValue = value;
        if (value == null) return null;
        Preconditions.checkArgument(value >= 1 && value <= 52);
        // Inverts toInt: 28 gives suit index 27 / 13 = 2, which is 'h', and rank index 27 % 13 =
        // 1, which is 'K'.
        final char suit = SUITS.charAt((value - 1) / 13);
        final char rank = RANKS.charAt((value - 1) % 13);
        return String.valueOf(rank) + String.valueOf(suit);
    }
    
    public static Card toCard(final Integer value) {
        // Unlike toString, this accepts 0 and maps it to no card. A null argument throws
        // NullPointerException on unboxing.
        Preconditions.checkArgument(value >= 0 && value <= 52);
        if (value == 0) return null;
        final char rank = RANKS.charAt((value - 1) % 13);
        final char suit = SUITS.charAt((value - 1) / 13);
        return Card.valueOf(rank, suit);
    }

    public static Card toCard(final String value) {
        if (value == null) return null;
        // Lets "10h" be read as "Th".
        return toCard(toInt(value.replace("10", "T")));
    }    

    /**
     * Stored cards use toInt's numbering in a byte, with 0 for no card.
     */
    public static Card toCard(final byte value) {
        return toCard(Integer.valueOf(value));
    }

    public static byte toByte(final Card card) {
        // Fits in a byte, since the number is at most 52.
        return (byte) toInt(card.toString());
    }

    /**
     * Two hole cards as a hand-type key: the higher rank first, then "o" for an unsuited non-pair,
     * e.g. "Kh", "Ah" gives "AK", "Kd", "Ah" gives "AKo" and "7c", "7d" gives "77".
     */
    public static String normalise(final String card1, final String card2) {
        // RANKS runs from the ace downwards, so a smaller index is the higher rank.
        final boolean firstHigher = RANKS.indexOf(card1.charAt(0)) <= RANKS.indexOf(card2.charAt(0));
        final String ranks = firstHigher ? "" + card1.charAt(0) + card2.charAt(0) : "" + card2.charAt(0) + card1.charAt(0);
        if (card1.charAt(0) == card2.charAt(0) || card1.charAt(1) == card2.charAt(1)) {
            return ranks;
        }
        return ranks + "o";
    }
}
