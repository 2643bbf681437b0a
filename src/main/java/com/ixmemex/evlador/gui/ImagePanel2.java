/*
 * A JPanel that copies its own paintComponent output into an RGB image of its current size,
 * without painting child components or the border.
 */
package com.ixmemex.evlador.gui;

import java.awt.LayoutManager;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePanel2 extends JPanel implements ImageSource {
    public ImagePanel2(LayoutManager layout) {
        super(layout);
    }

    @Override
    public BufferedImage toImage() {
        BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        paintComponent(image.getGraphics());
        return image;
    }
}
