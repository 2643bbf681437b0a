/*
 * Maps each seat position to a database id and classifies the seats before the cut-off as early or
 * middle for a given table size.
 */
package com.evlador.parser.model;

/**
 * A player's place relative to the button. Declared in post-flop acting order from last to first:
 * a lower ordinal acts later and so is in position. NULL is for players not dealt in. The id is
 * stored in the database as positionid.
 */
public enum Position {

    /**
     * Ordinals run BUTTON 0, CUT_OFF 1, CUT_OFF_MINUS_1 2 up to CUT_OFF_MINUS_6 7;
     * seatsBeforeCutOff relies on this run being contiguous, so inserting a constant among them
     * changes the classification.
     */
    BUTTON(3), CUT_OFF(4), CUT_OFF_MINUS_1(5), CUT_OFF_MINUS_2(6), CUT_OFF_MINUS_3(7),
    CUT_OFF_MINUS_4(8), CUT_OFF_MINUS_5(9), CUT_OFF_MINUS_6(10), BIG_BLIND(2), SMALL_BLIND(1), NULL(0);

    private final int id;

    Position(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns null for an unknown id.
     */
    public static Position findById(int id) {
        for (Position position : values()) {
            if (position.id == id) {
                return position;
            }
        }
        return null;
    }

    /**
     * The seats before the cut-off split in two: the half furthest from the button is early, e.g.
     * at six seats CUT_OFF_MINUS_2, at nine CUT_OFF_MINUS_3 to _5.
     */
    public boolean isEarlyPosition(TableSize tableSize) {
        int seatsBeforeCutOff = seatsBeforeCutOff();
        // At five seats (5-4)/2 is 0, so CUT_OFF_MINUS_1 counts as early and there are no middle
        // seats; at four or fewer seats, or UNKNOWN, nothing qualifies.
        return seatsBeforeCutOff > 0 && seatsBeforeCutOff > (tableSize.maxPlayers() - 4) / 2
                && seatsBeforeCutOff <= tableSize.maxPlayers() - 4;
    }

    /**
     * The half of the seats before the cut-off nearest the button, e.g. at six seats
     * CUT_OFF_MINUS_1, at nine CUT_OFF_MINUS_1 and _2.
     */
    public boolean isMiddlePosition(TableSize tableSize) {
        int seatsBeforeCutOff = seatsBeforeCutOff();
        return seatsBeforeCutOff > 0 && seatsBeforeCutOff <= (tableSize.maxPlayers() - 4) / 2;
    }

    private int seatsBeforeCutOff() {
        // Gives 1 for CUT_OFF_MINUS_1 up to 6 for CUT_OFF_MINUS_6, and 0 for every other position,
        // which both callers reject.
        return ordinal() >= CUT_OFF_MINUS_1.ordinal() && ordinal() <= CUT_OFF_MINUS_6.ordinal()
                ? ordinal() - CUT_OFF.ordinal() : 0;
    }
}
