/*
 * Fills the rectangles kept in a static concurrent map, with one rectangle per
 * CompareToSelfOption, shared by every instance. The static methods register, replace or remove
 * rectangles, but none of them triggers a repaint. Whether anything is drawn depends on a
 * preference read once when the class is initialized.
 */
package com.ixmemex.evlador.comparetoself;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.JPanel;

/**
 * Fills the registered rectangles when enabled in the preferences.
 */
public class RectangleOverlayPanel extends JPanel {

    public static final int X_THRESHOLD = 230;
    public static final int CELL_HEIGHT = 106;

    private static final ConcurrentMap<CompareToSelfOption, Rectangle> rectanglesByOption = new ConcurrentHashMap<>();
    /**
     * Read at class initialization, so a later change to the preference does not affect painting
     * in this run.
     */
    private static final boolean showGraphics = Preferences.getBoolean(UserDefaults.GLOBAL_GOMPARISON_SHOW_GRAPHICS);

    public static void clearRectangles() {
        rectanglesByOption.clear();
    }

    public static void putRectangle(CompareToSelfOption option, Rectangle rectangle) {
        // Putting an option again replaces its rectangle, so the map never holds more than one
        // rectangle per option.
        rectanglesByOption.put(option, rectangle);
        new Rectangle();
    }

    public static void removeRectangle(CompareToSelfOption option) {
        rectanglesByOption.remove(option);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (!showGraphics) {
            return;
        }

        // Iterating a ConcurrentHashMap key set does not throw when other threads put or remove
        // entries during a paint. The null check covers a key removed between next() and get().
        final Iterator<CompareToSelfOption> iterator = rectanglesByOption.keySet().iterator();
        while (iterator.hasNext()) {
            final Rectangle rect = rectanglesByOption.get(iterator.next());

            if (rect != null) {
                // Rectangles left of the threshold are drawn red, the rest green.
                if (rect.x < X_THRESHOLD) {
                    g.setColor(Color.RED);
                } else {
                    g.setColor(Color.GREEN);
                }

                g.fillRect(rect.x, rect.y, rect.width, rect.height);
            }
        }
    }
}
