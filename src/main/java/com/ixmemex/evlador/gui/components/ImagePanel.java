/*
 * Paints one image stretched to fill, tiled, or at its natural size, with the mode fixed at
 * construction. Opaque panels get a background fill first. Setting an image pins every size of the
 * panel to the image's dimensions. With no image, the panel paints a "No image" note at a fixed
 * 200 by 100 size.
 */
package com.ixmemex.evlador.gui.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class ImagePanel extends JPanel {

    public enum Type { STRETCHED, TILED, PLAIN }

    private Image image;
    private final Type displayType;

    public ImagePanel() {
        this(null, Type.PLAIN);
    }

    public ImagePanel(Image image, Type displayType) {
        this.displayType = displayType;
        // With no layout manager, any children keep whatever bounds they are given.
        setLayout(null);
        setImage(image);
    }

    @Override
    public void paintComponent(Graphics g) {
        // Only an opaque panel clears its background; a transparent one lets its parent show
        // through around the image.
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        if (image == null) {
            g.setColor(getForeground());
            g.drawString("No image", 10, 30);
            return;
        }

        switch (displayType) {
            case STRETCHED:
                g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
                break;
            case TILED:
                // Steps by the image's width, so an image whose size is not yet known (-1) or is 0
                // is skipped here, as it would never advance this loop.
                int tileWidth = image.getWidth(this);
                int tileHeight = image.getHeight(this);
                if (tileWidth <= 0 || tileHeight <= 0) {
                    break;
                }
                for (int x = 0; x < getWidth(); x += tileWidth) {
                    for (int y = 0; y < getHeight(); y += tileHeight) {
                        g.drawImage(image, x, y, this);
                    }
                }
                break;
            case PLAIN:
                // Draws at the image's own reported size from the top-left corner; passing this
                // panel as observer lets it repaint as more of the image loads.
                g.drawImage(image, 0, 0, image.getWidth(this), image.getHeight(this), this);
                break;
        }
    }

    public void setImage(Image image) {
        this.image = image;

        if (image != null) {
            // Minimum, preferred and maximum size all equal the image's size, so layouts can
            // neither grow nor shrink the panel; setSize applies that size at once.
            Dimension dimension = new Dimension(image.getWidth(this), image.getHeight(this));
            setPreferredSize(dimension);
            setMinimumSize(dimension);
            setMaximumSize(dimension);
            setSize(dimension);
        }
        else {
            // Unlike the image case, setSize is not called here, so the current bounds stay until
            // a layout runs.
            Dimension d = new Dimension(200, 100);
            setPreferredSize(d);
            setMaximumSize(d);
            setMinimumSize(d);
        }

        repaint();
    }
}
