/*
 * Fixed colours shared by the popup HUD and its charts; no instances are made.
 */
package com.ixmemex.evlador.hud.popup;

import java.awt.Color;

/**
 * Colours of the light popup HUD and of the charts drawn in it.
 */
public final class ChartType {

    /**
     * Also serves as DEFAULT, so changing it recolours the charts' background as well.
     */
    public static final Color BACKGROUND = new Color(0xf7f7f5);
    public static final Color BORDER = new Color(0xc9c8c2);
    public static final Color TEXT = new Color(0x212121);
    public static final Color MUTED_TEXT = new Color(0x6f6e69);
    public static final Color SELECTED_TEXT = new Color(0x111110);
    public static final Color ACCENT = new Color(0x2f6fb5);
    /** Chart background, matching the popup's. */
    public static final Color DEFAULT = BACKGROUND;

    private ChartType() {
    }
}
