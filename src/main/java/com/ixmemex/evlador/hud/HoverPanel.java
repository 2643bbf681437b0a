/*
 * Panel that tracks hovering through its own HoverListener and, while hovered, paints
 * CardHudPopups.highlightColor over itself.
 */
package com.ixmemex.evlador.hud;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class HoverPanel extends JPanel {

    boolean hovered;

    HoverPanel(LayoutManager layout) {
        super(layout);
        addMouseListener(new HoverListener(this));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Painted after super.paintComponent so that the translucent overlay tints the background
        // fill instead of being covered by it.
        if (hovered) {
            g.setColor(CardHudPopups.highlightColor);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
