/*
 * Paints a 16x16 pie-style progress indicator: a grey circle outline and a filled wedge that grows
 * clockwise from twelve o'clock with the given fraction.
 */
package com.ixmemex.evlador.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class ProgressIcon implements Icon {

    private final double fraction;
    private static final Color outlineColor = new Color(166, 166, 166);

    public ProgressIcon(double fraction) {
        this.fraction = fraction;
    }

    public void paintIcon(Component c, Graphics g_, int x, int y) {
        Graphics2D g = (Graphics2D) g_;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color oldColor = g.getColor();
        g.setColor(outlineColor);
        int diameter = getIconWidth() - 4;
        int diameterY = getIconHeight() - 4;
        // Centers the 12px circle: (16 - 12) / 2 = 2px inset on each side.
        int diameterX = (getIconWidth() - diameter) / 2;
        int diameterY2 = (getIconHeight() - diameterY) / 2;
        g.drawOval(diameterX, diameterY2, diameter, diameterY);
        final int startDegrees = 45;
        // The wedge starts at 45 degrees so even zero progress shows; e.g. fraction 0.5 gives 45 +
        // 157.5, cast to 202, and 1.0 gives a full 360.
        int lengthDegrees = (int) (startDegrees + (360 - startDegrees) * fraction);
        // Start angle 90 is twelve o'clock, and the negative extent sweeps clockwise.
        g.fillArc(diameterX, diameterY2, diameter, diameterY, 90, -lengthDegrees);
        g.setColor(oldColor);
    }

    @Override
    public int getIconWidth() {
        return 16;
    }

    @Override
    public int getIconHeight() {
        return 16;
    }

}
