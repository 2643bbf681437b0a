/*
 * Renames two StatusBar calls for the rail: adding a change listener calls showOverlay with it,
 * and getLabel returns the bar's text.
 */
package com.ixmemex.evlador.gui;

/**
 * The {@link StatusBar} as the navigation rail shows it: once a change listener is added the
 * bottom panel stays hidden, and the rail shows the bar's label and SharkScope banner instead.
 */
public class UpsellState extends StatusBar {

    public void addChangeListener(Runnable listener) {
        showOverlay(listener);
    }

    public String getLabel() {
        return getText();
    }
}
