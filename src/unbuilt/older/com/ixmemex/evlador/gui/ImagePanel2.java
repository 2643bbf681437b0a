/*
 * A JPanel that can take a snapshot of itself as an image at its current size.
 */
package com.ixmemex.evlador.gui;

import java.awt.LayoutManager;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePanel2 extends JPanel implements ImageProvider {

    public ImagePanel2(LayoutManager layoutManager) {
        super(layoutManager);
    }

    public BufferedImage getImage() {
        final int width = getWidth();
        final int height = getHeight();
        // TYPE_INT_RGB has no alpha channel. A zero width or height makes the BufferedImage
        // constructor throw.
        final BufferedImage image =
            new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Renders only this component's own painting into the image.
        paintComponent(image.getGraphics());

        return image;
    }
}
