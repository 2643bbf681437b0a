/*
 * Immutable holder of banner text and colours; SharkScopeBannerFactory builds it and sets colours
 * only for an expired subscription.
 */
package com.ixmemex.evlador.sharkscope;

import java.awt.Color;

/**
 * The SharkScope subscription banner's text and colours; null colours leave the banner's own.
 */
public class SharkScopeBannerState {

    private final String text;
    private final Color foreground;
    private final Color background;

    public SharkScopeBannerState(String text, Color foreground, Color background) {
        this.text = text;
        this.foreground = foreground;
        this.background = background;
    }

    public String getText() {
        return text;
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }
}
