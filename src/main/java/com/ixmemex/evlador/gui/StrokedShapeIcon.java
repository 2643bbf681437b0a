/*
 * Abstract square icon, size by size, that draws the outline of a shape supplied by a subclass. It
 * uses an antialiased, round-capped stroke whose width scales with the icon size.
 */
package com.ixmemex.evlador.gui;

import static java.awt.BasicStroke.CAP_ROUND;
import static java.awt.BasicStroke.JOIN_ROUND;
import static java.awt.RenderingHints.KEY_ANTIALIASING;
import static java.awt.RenderingHints.KEY_STROKE_CONTROL;
import static java.awt.RenderingHints.VALUE_ANTIALIAS_ON;
import static java.awt.RenderingHints.VALUE_STROKE_PURE;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.Icon;

public abstract class StrokedShapeIcon implements Icon {

    private final Color color;
    private final boolean hidden;
    private final int size;

    protected StrokedShapeIcon(int size) {
        this(size, null, false);
    }

    protected StrokedShapeIcon(int size, Color color, boolean hidden) {
        this.size = size;
        this.color = color;
        this.hidden = hidden;
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // A hidden icon still reports its size, so layouts keep its space but nothing is drawn.
        if (hidden) {
            return;
        }

        // Works on a copy so the hints, translation and stroke do not leak into the caller's
        // Graphics; the finally block disposes it.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(KEY_ANTIALIASING, VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(KEY_STROKE_CONTROL, VALUE_STROKE_PURE);

            g2.translate(x, y);

            // With no fixed colour, the icon follows the host component's foreground.
            g2.setColor(color != null ? color : c.getForeground());
            // The stroke is size/7 wide with a floor of 1.5: size 14 gives 2.0, while size 7 gives
            // 1.0, which is raised to 1.5.
            g2.setStroke(new BasicStroke(Math.max(1.5f, size / 7.0f), CAP_ROUND, JOIN_ROUND));
            g2.draw(createShape(size));
        } finally {
            g2.dispose();
        }
    }

    /**
     * Subclasses return the shape in icon-local coordinates from 0 to size.
     */
    protected abstract Shape createShape(int size);

}
