/*
 * Immutable text and colour pair for the status bar; getInkColour and getFillColour return the
 * same colours as the foreground and background getters.
 */
package com.ixmemex.evlador.sharkscope;

import java.awt.Color;

/**
 * What the status bar shows about the SharkScope subscription: the text and its colours.
 */
public class SharkScopeStatus {

    private final String text;
    private final Color foregroundColor;
    private final Color backgroundColor;

    public SharkScopeStatus(String text, Color foregroundColor, Color backgroundColor) {
        this.text = text;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    public String getText() {
        return text;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getInkColour() {
        return foregroundColor;
    }

    public Color getFillColour() {
        return backgroundColor;
    }
}
