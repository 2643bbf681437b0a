/*
 * Maps each rank to its one-character symbol and back, with the ordinal giving rank strength for
 * comparisons.
 */
package com.evlador.parser.model;

/**
 * Card ranks from deuce up to ace; the declaration order is the strength order.
 */
public enum Rank {

    TWO('2'), THREE('3'), FOUR('4'), FIVE('5'), SIX('6'), SEVEN('7'), EIGHT('8'), NINE('9'),
    TEN('T'), JACK('J'), QUEEN('Q'), KING('K'), ACE('A');

    private final char text;

    Rank(char text) {
        this.text = text;
    }

    public char getText() {
        return text;
    }

    @Override
    public String toString() {
        return String.valueOf(text);
    }

    /**
     * Returns null for a character that names no rank.
     */
    public static Rank valueOf(char rank) {
        // Case-sensitive: 'T' gives TEN but 't' gives null; this overload takes a char, while the
        // generated valueOf(String) still expects constant names such as "TEN".
        for (Rank r : values()) {
            if (r.text == rank) {
                return r;
            }
        }
        return null;
    }
}
