/*
 * Paints a light gray rectangular outline with quarter-circle corners of radius 4 and reserves 4
 * pixels on each side for it. The corners are built up in layers, so paintBorder's order matters:
 * outline, corner squares, filled wedges, then arc outlines. The caller's color is restored at the
 * end.
 */
package com.ixmemex.evlador.diagnostics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

class RoundedCornerBorder extends AbstractBorder {

    private static final Color outlineColor = new Color(199, 199, 199);
    private static final Color cornerArcColor = new Color(227, 227, 227);
    private static final Color cornerFillColor = new Color(237, 237, 237);
    private static final int cornerRadius = 4;

    public RoundedCornerBorder() {
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color originalColor = g.getColor();

        g.setColor(Color.GREEN);

        // With a width of 100, adjustedWidth is 99, so the outline's right side lands on x + 99,
        // the last pixel of the area.
        int adjustedWidth = width - 1, adjustedHeight = height - 1;

        g.setColor(outlineColor);
        g. drawRect(x, y, adjustedWidth, adjustedHeight);

        g.setColor(cornerFillColor);
        // Each 4x4 square covers one corner of the outline; the wedges drawn next repaint all of
        // it except the outer tip, which keeps this fill color.
        g.fillRect(x, y, cornerRadius, cornerRadius);
        g.fillRect(x + adjustedWidth - cornerRadius + 1, y, cornerRadius, cornerRadius);
        g.fillRect(x, y + adjustedHeight - cornerRadius + 1, cornerRadius, cornerRadius);
        g.fillRect(x + adjustedWidth - cornerRadius + 1, y + adjustedHeight - cornerRadius + 1, cornerRadius, cornerRadius);

        g.setColor(cornerArcColor);
        // Each arc sits in an 8x8 box flush with its corner, so its centre is about 4 pixels in
        // from both edges; start angles 90, 0, 270 and 180 pick the top-left, top-right,
        // bottom-right and bottom-left quarters.
        g.fillArc(x, y, cornerRadius * 2, cornerRadius * 2, 90, 90);
        g.fillArc(x + adjustedWidth - cornerRadius * 2, y, cornerRadius * 2, cornerRadius * 2, 0, 90);
        g.fillArc(x + adjustedWidth - cornerRadius * 2, y + adjustedHeight - cornerRadius * 2, cornerRadius * 2, cornerRadius * 2, 270, 90);
        g.fillArc(x, y + adjustedHeight - cornerRadius * 2, cornerRadius * 2, cornerRadius * 2, 180, 90);

        g.setColor(outlineColor);
        // Drawing the arcs in the outline color last joins the straight edges to the rounded
        // corners.
        g.drawArc(x, y, cornerRadius * 2, cornerRadius * 2, 90, 90);
        g.drawArc(x + adjustedWidth - cornerRadius * 2, y, cornerRadius * 2, cornerRadius * 2, 0, 90);
        g.drawArc(x + adjustedWidth - cornerRadius * 2, y + adjustedHeight - cornerRadius * 2, cornerRadius * 2, cornerRadius * 2, 270, 90);
        g.drawArc(x, y + adjustedHeight - cornerRadius * 2, cornerRadius * 2, cornerRadius * 2, 180, 90);

        g.setColor(originalColor);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.left = insets.top = insets.right = insets.bottom = cornerRadius;
        return insets;    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }
}
