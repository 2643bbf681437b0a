/*
 * Paints a bottom border strip as a progress bar: the part of the width given by the fraction is
 * filled in fillColor, the rest in a fully transparent colour, with optional tick marks at the
 * quarter points. The white colour passed to MatteBorder is never drawn, because paintBorder is
 * overridden and does not call super.
 */
package com.ixmemex.evlador.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.MatteBorder;

public class ProportionBorder extends MatteBorder {

    private final float fraction;
    private final Color fillColor;
    private final boolean showTicks;
    private final Color emptyColor;

    public ProportionBorder(float fraction, Color fillColor, boolean showTicks) {
        // Insets top 0, left 0, bottom 1, right 0, so the strip is one pixel high along the
        // bottom.
        super(0, 0, 1, 0, Color.WHITE);
        this.fraction = fraction;
        this.fillColor = fillColor;
        this.showTicks = showTicks;
        this.emptyColor = new Color(0, 0, 0, 0);
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Insets borderInsets = getBorderInsets(c);
        Color oldColor = g.getColor();
        g.translate(x, y);

        // h is the left inset, w the strip's top edge, r the width to the right of h, and s the
        // strip height. Example: width 100, left inset 0 and fraction 0.3 give a 30-pixel fill and
        // a 70-pixel empty part.
        int h = borderInsets.left;
        int w = height - borderInsets.bottom;
        int r = width - h;
        int s = borderInsets.bottom;
        g.setColor(fillColor);
        g.fillRect(h, w, (int) (r * fraction), s);
        g.setColor(emptyColor);
        g.fillRect(h + (int) (r * fraction), w, r - (int) (r * fraction), s);

        if (showTicks) {
            g.setColor(fillColor);
            for (int i = 5; i <= 15; i += 5) {
                // With i at 5, 10 and 15, the ticks fall at 25, 50 and 75 percent of r, measured
                // from the translated origin.
                g.fillRect((int) (r * (i / 20f)), w, 1, s);
            }
        }

        // Undoes the translation and restores the colour so later painting with the same Graphics
        // is not shifted or recoloured.
        g.translate(-x, -y);
        g.setColor(oldColor);
    }

}
