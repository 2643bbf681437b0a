/*
 * Wraps a private copy of the caller's Graphics2D with text antialiasing on. setFont and
 * drawString act only on that copy, and dispose releases it, after which the object must not be
 * used.
 */
package com.ixmemex.evlador.gui.components;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Draws the note mark beside a player's name on its own copy of the graphics, so the font set
 * here does not leak into the caller's drawing. Dispose when done.
 */
public class NoteIcon {

    private final Graphics2D graphics;

    public NoteIcon(Graphics2D g) {
        graphics = (Graphics2D) g.create();
        // The hint is set on the copy, so the caller's antialiasing setting stays as it was.
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public void setFont(Font font) {
        graphics.setFont(font);
    }

    public void drawString(String text, int x, int y) {
        graphics.drawString(text, x, y);
    }

    public void dispose() {
        graphics.dispose();
    }
}
