/*
 * Paints a one-pixel frame with a darker top edge and lighter right, bottom and left edges, giving
 * a recessed look. The border reserves one pixel on each side and restores the Graphics color
 * after painting.
 */
package com.ixmemex.evlador.diagnostics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

class InsetEdgeBorder extends AbstractBorder {

    private static final Color darkEdgeColor = new Color(142, 142, 142);
    private static final Color lightEdgeColor = new Color(190, 190, 190);

    public InsetEdgeBorder() {
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color originalColor = g.getColor();

        // Subtracting 1 keeps each line on the last pixel inside the area: a border 100 pixels
        // wide draws its right edge at x + 99.
        int adjustedWidth = width - 1, adjustedHeight = height - 1;

        g.setColor(darkEdgeColor);
        g.drawLine(x, y, x + adjustedWidth, y);

        g.setColor(lightEdgeColor);
        // The right edge stops one pixel short of each end so it doesn't overdraw the top line;
        // the bottom line covers the bottom-right corner and the left line covers the bottom-left
        // corner.
        g.drawLine(x + adjustedWidth, y + 1, x + adjustedWidth, y + adjustedHeight - 1);
        g.drawLine(x + adjustedWidth, y + adjustedHeight, x + 1, y + adjustedHeight);
        g.drawLine(x, y + adjustedHeight, x, y + 1);

        g.setColor(originalColor);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(1, 1, 1, 1);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.left = insets.top = insets.right = insets.bottom = 1;
        return insets;
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }
}
