/*
 * A HudOverlayFrame made with its last constructor flag set to false; the other three arguments
 * pass through unchanged.
 */
package com.ixmemex.evlador.gui.hud;

import java.awt.Color;

/**
 * A HUD overlay window that stays above the other windows.
 */
public class UndecoratedFrame extends HudOverlayFrame {

    public UndecoratedFrame(boolean draggableByBackground, Color background, String title) {
        super(draggableByBackground, background, title, false);
    }
}
