/*
 * A fixed 14-pixel icon showing two overlapping rounded links drawn in one colour and tilted 45
 * degrees, like a chain.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;

final class ChainIcon implements Icon {
    private static final int ICON_SIZE = 14;

    private final Color color;

    ChainIcon(Color color) {
        this.color = color;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Drawing happens on a copy of the graphics, so the translate, rotate and stroke changes
        // never reach the caller's context. The finally block disposes of the copy even if a draw
        // fails.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            g2.setStroke(new BasicStroke(1.6f));
            g2.translate(x, y);
            // Rotates by -45 degrees around the icon's centre (7, 7), so the links rise toward the
            // upper right.
            g2.rotate(-Math.PI / 4, ICON_SIZE / 2.0, ICON_SIZE / 2.0);

            // Both links are 6.5 by 5 with fully rounded ends. The left one spans x 1.5 to 8 and
            // the right one x 6 to 12.5, so they overlap between 6 and 8.
            RoundRectangle2D leftLink = new RoundRectangle2D.Double(1.5, 4.5, 6.5, 5, 5, 5);
            RoundRectangle2D rightLink = new RoundRectangle2D.Double(6, 4.5, 6.5, 5, 5, 5);
            g2.draw(leftLink);
            g2.draw(rightLink);
        } finally {
            g2.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return ICON_SIZE;
    }

    @Override
    public int getIconHeight() {
        return ICON_SIZE;
    }
}
