/*
 * Every negative input collapses to the shared BLANK.
 */
package com.ixmemex.evlador.model;

/**
 * A stake, in cents, as a list entry; a negative amount gives {@link ListEntry#BLANK}.
 */
public final class StakeAmount extends ListEntry {

    private StakeAmount(int amount) {
        super(amount);
    }

    public static ListEntry of(int amount) {
        // e.g. of(-5) returns BLANK, while of(0) builds a zero stake.
        return amount < 0 ? BLANK : new StakeAmount(amount);
    }
}
