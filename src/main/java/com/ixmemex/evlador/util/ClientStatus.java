/*
 * Three install states of a poker client, each carrying the fixed text that getDescription
 * returns.
 */
package com.ixmemex.evlador.util;

public enum ClientStatus {
    INSTALLED_AND_LAUNCHED("Installed and launched"),
    INSTALLED("Installed"),
    NOT_INSTALLED("Not installed");

    private final String description;

    ClientStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
