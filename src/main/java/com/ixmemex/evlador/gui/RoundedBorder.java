/*
 * Draws a one-pixel antialiased rounded rectangle in the component's foreground colour, with
 * insets derived from the corner radius.
 */
package com.ixmemex.evlador.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.Border;

public class RoundedBorder implements Border {

    private final int radius;

    public RoundedBorder(int radius) {
        this.radius = radius;
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Each inset is radius + 1, so a radius of 8 leaves 9 pixels on every side between the
        // line and the content.
        return new Insets(radius + 1, radius + 1, radius + 1, radius + 1);
    }

    @Override
    public boolean isBorderOpaque() {
        // Non-opaque because the rounded corners leave pixels unpainted.
        return false;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D graphics = (Graphics2D)g;
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(c.getForeground());
        // Width and height are reduced by one so the right and bottom edges fall inside the
        // painted area.
        graphics.drawRoundRect(x, y, width-1, height-1, radius, radius);
    }
}
