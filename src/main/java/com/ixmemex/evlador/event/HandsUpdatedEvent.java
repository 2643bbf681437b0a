/*
 * Immutable message holding one alertState string, set at construction and returned unchanged.
 */
package com.ixmemex.evlador.event;

/**
 * Asks the main window to show a screen, by its source-list id (a tip's "show me" target, "home").
 */
public class HandsUpdatedEvent {

    private final String alertState;

    public HandsUpdatedEvent(String alertState) {
        this.alertState = alertState;
    }

    public String getAlertState() {
        return alertState;
    }
}
