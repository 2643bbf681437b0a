/*
 * Preferred seat setting with two sentinel values, ANY at -2 and NONE at -1, and real seats
 * numbered from 1. computeRelativeSeat maps the seats of a new table so the hero's last seat shows
 * at the preferred position.
 */
package com.ixmemex.evlador.model;

import com.google.common.base.Preconditions;

public class PreferredSeat {

    /**
     * The private constructor lets these sentinels have values that of() would reject.
     */
    public static final PreferredSeat ANY = new PreferredSeat(-2);
    public static final PreferredSeat NONE = new PreferredSeat(-1);
    /**
     * These aliases are the same instances as ANY and NONE, so identity and equals both match.
     */
    public static final PreferredSeat SEAT_NEGATIVE_TWO = ANY;
    public static final PreferredSeat SEAT_NEGATIVE_ONE = NONE;

    private final int value;

    private PreferredSeat(final int value) {
        this.value = value;
    }

    /**
     * Creates a preference for the given absolute seat number. See
     * {@link #computeRelativeSeat} for how it is mapped onto a table.
     *
     * @param value a seat number of at least 1.
     */
    public static PreferredSeat of(final int value) {
        Preconditions.checkArgument(value > 0, "Preferred seat value must be at least 1 but is " + value);
        return new PreferredSeat(value);
    }

    // Rotates the seat numbering so that the hero's last seat lands on the preferred seat.
    public int computeRelativeSeat(final int newPlayerSeat, final int lastHeroSeat, final int lastTableSize) {
        // Given the checks, the sum inside the modulo is at least 1, so Java's sign-keeping %
        // never sees a negative number. Example: value 3, hero seat 5, table size 6 and player
        // seat 5 give (5 - 2 + 5) % 6 + 1 = 3, the preferred seat. Player seat 1 gives (1 - 2 + 5)
        // % 6 + 1 = 5. ANY and NONE fail the state check with IllegalStateException.
        Preconditions.checkArgument((newPlayerSeat > 0) && (newPlayerSeat <= lastTableSize),
                "Seat number must be between 1 and " + lastTableSize + " but is " + newPlayerSeat);
        Preconditions.checkArgument((lastHeroSeat > 0) && (lastHeroSeat <= lastTableSize),
                "Hero seat number must be between 1 and " + lastTableSize + " but is " + lastHeroSeat);
        Preconditions.checkState((value > 0) && (value <= lastTableSize),
                "Preferred seat value must be between 1 and " + lastTableSize + " but is " + value);
        return (((newPlayerSeat + (value - lastHeroSeat)) + lastTableSize - 1) % lastTableSize) + 1;
    }

    public int toDisplaySeat(final int newPlayerSeat, final int lastHeroSeat, final int lastTableSize) {
        return computeRelativeSeat(newPlayerSeat, lastHeroSeat, lastTableSize);
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "PreferredSeat{" +
                "value=" + value +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final PreferredSeat that = (PreferredSeat) o;
        return value == that.value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
