/*
 * Maps seat counts from 2 to 10 to constants, with UNKNOWN for any other count, and renders a
 * short label.
 */
package com.evlador.parser.model;

/**
 * The seat count of a table; UNKNOWN has no seats.
 */
public enum TableSize {

    HEADS_UP(2), THREE_PLAYERS(3), FOUR_PLAYERS(4), FIVE_PLAYERS(5), SIX_PLAYERS(6),
    SEVEN_PLAYERS(7), EIGHT_PLAYERS(8), NINE_PLAYERS(9), TEN_PLAYERS(10), UNKNOWN(0);

    private final int maxPlayers;

    TableSize(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public int maxPlayers() {
        return maxPlayers;
    }

    public String getText() {
        // Six seats print "6-max", two print "Heads-up", and UNKNOWN prints "Unknown" rather than
        // "0-max".
        return this == HEADS_UP ? "Heads-up" : this == UNKNOWN ? "Unknown" : maxPlayers + "-max";
    }

    @Override
    public String toString() {
        return getText();
    }

    /**
     * The size with this many seats, or UNKNOWN.
     */
    public static TableSize valueOf(int maxPlayers) {
        // A count of 0 finds UNKNOWN itself in the loop, while 1 or 11 fall through to the same
        // result.
        for (TableSize size : values()) {
            if (size.maxPlayers == maxPlayers) {
                return size;
            }
        }
        return UNKNOWN;
    }
}
