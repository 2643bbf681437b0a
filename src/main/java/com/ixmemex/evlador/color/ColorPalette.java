/*
 * Fixed RGB colour constants plus an ordered array of them for callers that step through a set of
 * choices.
 */
package com.ixmemex.evlador.color;

import java.awt.Color;

public class ColorPalette {

    public static final Color YELLOW = new Color(255, 255, 0);
    public static final Color SALMON = new Color(255, 102, 102);
    public static final Color ORANGE = new Color(255, 200, 0);
    public static final Color LIGHT_GREEN = new Color(51, 255, 51);
    public static final Color LIGHT_CYAN = new Color(204, 255, 255);
    public static final Color WHITE = new Color(255, 255, 255);
    public static final Color GRAY = new Color(128, 128, 128);

    /**
     * The order differs from declaration order: SALMON comes first, then YELLOW.
     */
    private static final Color[] palette = { SALMON, YELLOW, LIGHT_GREEN, ORANGE, LIGHT_CYAN, WHITE, GRAY };

    /**
     * Returns the backing array itself, not a copy.
     */
    public static Color[] getPalette() {
        return palette;
    }
}
