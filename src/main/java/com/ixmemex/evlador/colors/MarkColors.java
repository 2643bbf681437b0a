/*
 * Holds the fixed RGB colours used for marks and an ordered palette of all of them.
 */
package com.ixmemex.evlador.colors;

import java.awt.Color;

public class MarkColors {
    public static final Color YELLOW = new Color(255, 255, 0);
    public static final Color RED = new Color(255, 102, 102);
    public static final Color ORANGE = new Color(255, 200, 0);
    public static final Color GREEN = new Color(51, 255, 51);
    public static final Color LIGHT_CYAN = new Color(204, 255, 255);
    public static final Color WHITE = new Color(255, 255, 255);
    public static final Color GRAY = new Color(128, 128, 128);

    private static final Color[] PALETTE = new Color[]{RED, YELLOW, GREEN, ORANGE, LIGHT_CYAN, WHITE, GRAY};

    /**
     * Returns the same array on every call, so a caller writing into it changes the palette that
     * every later caller sees.
     */
    public static Color[] getPalette() {
        return PALETTE;
    }}
