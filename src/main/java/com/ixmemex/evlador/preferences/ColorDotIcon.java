/*
 * Swing Icon that paints a filled, anti-aliased circle with a darker outline inside a square of
 * SIZE pixels; width and height both report SIZE, so layouts reserve that space.
 */
package com.ixmemex.evlador.preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A small filled circle in one colour, used to show the colour of a rule or label.
 */
public class ColorDotIcon implements Icon {

    private static final int SIZE = 12;

    private final Color color;

    public ColorDotIcon(Color color) {
        this.color = color;
    }

    @Override
    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        // Works on a copy of the Graphics, so the hint and colour set below do not leak to the
        // caller; the finally block disposes the copy even if painting fails.
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(color);
            // Inset by one pixel with a diameter of SIZE - 2, i.e. 10, so the outline stays inside
            // the 12-pixel box.
            g.fillOval(x + 1, y + 1, SIZE - 2, SIZE - 2);
            g.setColor(color.darker());
            g.drawOval(x + 1, y + 1, SIZE - 2, SIZE - 2);
        } finally {
            g.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return SIZE;
    }

    @Override
    public int getIconHeight() {
        return SIZE;
    }
}
