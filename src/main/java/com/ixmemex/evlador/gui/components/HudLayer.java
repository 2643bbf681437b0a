/*
 * Passes the graphics to NoteIcon, which draws on its own copy until dispose.
 */
package com.ixmemex.evlador.gui.components;

import java.awt.Graphics2D;

/**
 * The note mark drawing of NoteIcon, under the name the older replayer uses.
 */
public class HudLayer extends NoteIcon {

    public HudLayer(Graphics2D g) {
        super(g);
    }
}
