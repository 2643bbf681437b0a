/*
 * Fills a colored box for each rectangle stored against a CompareToSelfOption. The boxes live in
 * one static map shared by every instance, changed through the static put, remove and clear
 * methods and read in paintComponent.
 */
package com.ixmemex.evlador.gui.comparetoself;

import com.ixmemex.evlador.comparetoself.CompareToSelfOption;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.JPanel;

public class CompareToSelfBoundsPanel extends JPanel {

    /**
     * A concurrent map, so rectangles can be put or removed while a paint pass is iterating over
     * it.
     */
    private static final ConcurrentMap<CompareToSelfOption, Rectangle> rectangles = new ConcurrentHashMap<>();
    /**
     * Read once, when the class loads, so a later change to the preference has no effect on
     * painting.
     */
    private static final boolean showGraphics = Preferences.getBoolean(
        UserDefaults.GLOBAL_GOMPARISON_SHOW_GRAPHICS);

    public static final int SPLIT_X = 230;
    public static final int ROW_HEIGHT = 106;



    public static void clearRectangles() {
        rectangles.clear();
    }

    public static void putRectangle(CompareToSelfOption option, Rectangle rectangle) {
        rectangles.put(option, rectangle);


    }

    public static void removeRectangle(CompareToSelfOption option) {
        rectangles.remove(option);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!showGraphics) {
            return;
        }

        Iterator<CompareToSelfOption> iterator = rectangles.keySet().iterator();
        while (iterator.hasNext()) {
            // The key may have been removed after the iterator returned it, in which case get
            // returns null and the box is skipped.
            final Rectangle rectangle = rectangles.get(iterator.next());
            if (rectangle != null) {
                // Boxes that start left of SPLIT_X are red, and the rest are green; for example, x
                // = 229 is red and x = 230 is green.
                if (rectangle.x < SPLIT_X) {
                    g.setColor(Color.RED);
                } else {
                    g.setColor(Color.GREEN);
                }
                g.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);

            }
        }

    }
}
