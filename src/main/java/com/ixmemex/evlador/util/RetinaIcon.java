package com.ixmemex.evlador.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.lang.reflect.Field;

import javax.swing.ImageIcon;

/**
 * Support for hi-DPI Swing UI.
 */
final class RetinaIcon extends ImageIcon {
    /**
     * Icon for Retina display.
     */
    private final ImageIcon hiResIcon;

    /**
     * The low-res image is the base icon: it sets the icon size and is painted on normal screens.
     */
    public RetinaIcon(Image lowRes, Image highRes) {
        super(lowRes);
        hiResIcon = new ImageIcon(highRes);
    }

    /**
     * Reads the device's "scale" field by reflection. Only an Integer equal to 2 counts as hi-DPI.
     * A null component or configuration, or any reflection failure, falls back to the low-res
     * icon.
     */
    private static boolean isHiDpiScreen(Component c) {
        if (c == null) {
            return false;
        }
        GraphicsConfiguration gc = c.getGraphicsConfiguration();
        if (gc == null) {
            return false;
        }
        GraphicsDevice gd = gc.getDevice();
        try {
            Field scaleField = gd.getClass().getDeclaredField("scale");
            if (scaleField == null) {
                return false;
            }
            scaleField.setAccessible(true);
            Object scale = scaleField.get(gd);
            if (scale instanceof Integer && ((Integer) scale).intValue() == 2) {
                return true;
            }
        } catch (Exception ignore) {
            // just return false
        }
        return false;
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        if (!isHiDpiScreen(c)) {
            super.paintIcon(c, g, x, y);
            return;
        }
        // get original image
        Image img = getImage();
        // create a copy of the Graphics object
        Graphics2D g2 = (Graphics2D) g.create(x, y, img.getWidth(c), img.getHeight(c));
        // scale it to half the width
        g2.scale(0.5d, 0.5d);
        // draw the hi-res image
        g2.drawImage(hiResIcon.getImage(), 0, 0, c);
        // install a composite that provides no compositing context
        g2.setComposite((srcColorModel, dstColorModel, hints) -> null);
        // scale by 1, which leaves the transform unchanged
        g2.scale(1d, 1d);
        g2.dispose();
    }
}
