/*
 * Supplies a 14-by-14 icon that paints a small filled antialiased triangle, 7 pixels wide at the
 * left of the icon, in a colour picked by a numeric state.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class TriangleIcon implements Icon {
    public static final Color BLACK = new Color(0, 0, 0);
    public static final Color GREY = new Color(140, 140, 140);
    public static final Color LIGHT_GREY = new Color(200, 200, 200);

    private final boolean pointsUp;
    private final Color color;
    private final int size;

    public static TriangleIcon create(boolean pointsUp, int state) {
        Color color;
        // State 1 gives black, state 2 grey, and any other value light grey.
        if (state == 1) {
            color = BLACK;
        } else if (state == 2) {
            color = GREY;
        } else {
            color = LIGHT_GREY;
        }
        return new TriangleIcon(pointsUp, color, 14);
    }

    private TriangleIcon(boolean pointsUp, Color color, int size) {
        this.pointsUp = pointsUp;
        this.color = color;
        this.size = size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int sizeOverTwo = this.size / 2;
        int deltaY = this.pointsUp ? sizeOverTwo : -sizeOverTwo;
        // With size 14, sizeOverTwo is 7 and 5*14/6 is 11. When pointsUp is true, y moves down 4
        // and the tip sits 7 below the base line. When it is false, y moves down 11 and the tip
        // sits 7 above it. Both cases cover rows y+4 to y+11.
        y = y + 5 * size / 6 + (pointsUp ? -deltaY : 0);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(this.color);
        g.translate(x, y);
        g2.fill(new Polygon(new int[]{sizeOverTwo / 2, 0, sizeOverTwo}, new int[]{deltaY, 0, 0}, 3));
        // Translating back restores the graphics origin for whatever paints after the icon.
        g.translate(-x, -y);
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }
}
