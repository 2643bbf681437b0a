/*
 * Immutable message holding a screen name and a payload string. Both are returned unchanged, and
 * nothing here reads the payload's format.
 */
package com.ixmemex.evlador.event;

/**
 * Asks the screen with the given name to open the hands of one of its rows.
 */
public class HandRowEvent {

    private final String screen;
    private final String payload;

    public HandRowEvent(String screen, String payload) {
        this.screen = screen;
        this.payload = payload;
    }

    public String getScreen() {
        return screen;
    }

    public String getPayload() {
        return payload;
    }
}
