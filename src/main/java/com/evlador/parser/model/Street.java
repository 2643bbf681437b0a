/*
 * Names the betting rounds plus a post-play phase and maps each to a stable database id from 1 to
 * 5.
 */
package com.evlador.parser.model;

/**
 * The betting rounds, and POSTPLAY for what follows them (showdown, pots collected). The id is
 * stored in the database (e.g. allInStreetId, where 0 means none).
 */
public enum Street {

    PREFLOP(1), FLOP(2), TURN(3), RIVER(4), POSTPLAY(5);

    private final int id;

    Street(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns null for an unknown id, so 0 reads back as no street.
     */
    public static Street findById(int id) {
        // Any id outside 1 to 5, including negative values, returns null.
        for (Street street : values()) {
            if (street.id == id) {
                return street;
            }
        }
        return null;
    }
}
