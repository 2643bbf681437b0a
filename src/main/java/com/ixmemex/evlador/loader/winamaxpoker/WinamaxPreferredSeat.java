/*
 * A single-constant enum whose description is the text shown for that seat choice.
 */
package com.ixmemex.evlador.loader.winamaxpoker;

/**
 * The seat the Winamax client puts the player in, stored by name under the Winamax preferred seat
 * preference.
 */
public enum WinamaxPreferredSeat {
    NONE("None");

    private final String description;

    WinamaxPreferredSeat(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
