/*
 * A transparent 420 by 4 pixel bar that paints a white strip whose width is the stored progress
 * fraction of the panel width.
 */
package com.ixmemex.evlador.gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A thin bar across the splash that fills from the left as loading goes on.
 */
public class LoadingPanel extends JPanel {

    private float progress;

    public LoadingPanel() {
        setOpaque(false);
        setPreferredSize(new Dimension(420, 4));
    }

    /** From 0 (nothing loaded) to 1 (done). */
    public void setProgress(float progress) {
        // Out-of-range values are clamped: 1.3 draws the full bar and -0.2 draws nothing.
        this.progress = Math.max(0f, Math.min(1f, progress));
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(Color.WHITE);
        // Example: a width of 420 and progress 0.25 fill 105 pixels.
        g.fillRect(0, 0, Math.round(getWidth() * progress), getHeight());
    }
}
