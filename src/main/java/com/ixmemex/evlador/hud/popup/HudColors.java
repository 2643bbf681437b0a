package com.ixmemex.evlador.hud.popup;

import java.awt.Color;

/**
 * Colors for HUD popup windows.
 */
public class HudColors {
    // Dark background tone
    public static final Color DARK_GRAY = new Color(0x404040);

    // White and gray tones
    public static final Color WHITE = Color.WHITE;
    /**
     * Medium gray used for secondary text.
     */
    public static final Color GRAY = new Color(0x909090);
    public static final Color DARKER_GRAY = new Color(0x333333);
    public static final Color BRIGHT_WHITE = new Color(0xffffff);

    // Additional gray shades
    public static final Color LIGHT_GRAY = new Color(0xCCCCCC);
    /**
     * Plain RGB ints rather than Color objects, for callers that need raw values.
     */
    public static final int MID_GRAY = 0x717171;
    public static final int BORDER_GRAY = 0x505050;

    // Blue accent
    public static final Color BLUE_ACCENT = new Color(0x6196B3);
}
