package com.ixmemex.evlador.model;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

/**
 * The seat at which the hero is displayed; the other seats are rotated
 * around it so that each player keeps his position relative to the hero.
 */
public class PreferredSeat {

    /**
     * Built directly because of() rejects values below 1; toDisplaySeat fails its state check on
     * them.
     */
    public static final PreferredSeat SEAT_NEGATIVE_TWO = new PreferredSeat(-2);
    public static final PreferredSeat SEAT_NEGATIVE_ONE = new PreferredSeat(-1);

    private final int seat;

    private PreferredSeat(int value) {
        this.seat = value;
    }

    public static PreferredSeat of(final int n) {
        checkArgument(n > 0, "Preferred seat value must be at least 1 but is " + n);
        return new PreferredSeat(n);
    }

    /**
     * @param streetSeat the actual seat of the player at the table, between 1 and tableSize.
     * @param hero       the number of the seat where the hero is sitting at the table, between 1 and tableSize.
     * @param tableSize  the number of seats at the table.
     */
    public int toDisplaySeat(int streetSeat, int hero, int tableSize) {
        checkArgument(streetSeat > 0 && streetSeat <= tableSize, "Seat number must be between 1 and " + tableSize + " but is " + streetSeat);
        checkArgument(hero > 0 && hero <= tableSize, "Hero seat number must be between 1 and " + tableSize + " but is " + hero);
        checkState(seat > 0 && seat <= tableSize, "Preferred seat value must be between 1 and " + tableSize + " but is " + seat);
        // Shifts the seat by the offset from hero to preferred seat, adding tableSize - 1 so the
        // modulo never sees a negative; e.g. seat 3, hero 5, preferred 1, size 6: 3 - 4 + 5 = 4, 4
        // % 6 + 1 = 5.
        final int calculatedSeat = streetSeat + (seat - hero) + tableSize - 1;
        return calculatedSeat % tableSize + 1;
    }

    public int getValue() {
        return seat;
    }

    @Override
    public String toString() {
        return "PreferredSeat{" +
                "value=" + seat +
                '}';
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        PreferredSeat that = (PreferredSeat) object;

        return seat == that.seat;
    }

    @Override
    public int hashCode() {
        return seat;
    }
}
