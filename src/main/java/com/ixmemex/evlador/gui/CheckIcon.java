/*
 * Draws a check mark as a stroked path whose three points are fixed fractions of the icon size, so
 * the mark scales with any size passed in.
 */
package com.ixmemex.evlador.gui;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Path2D;

public class CheckIcon extends StrokedShapeIcon {

    public CheckIcon(int size) {
        super(size);
    }

    public CheckIcon(int size, Color strokeColor) {
        super(size, strokeColor, false);
    }

    private CheckIcon(int size, boolean setStrokeColorAutomatically) {
        super(size, null, setStrokeColorAutomatically);
    }

    /**
     * Uses the private constructor, passing a null stroke colour with the automatic flag set.
     */
    public static CheckIcon createCheckIcon(int size) {
        return new CheckIcon(size, true);
    }

    @Override
    protected Shape createShape(int size) {
        Path2D.Float path = new Path2D.Float();
        // For size 20 the path runs from (3, 11) down to (8, 16) and up to (17, 4.4).
        path.moveTo(size * 0.15f, size * 0.55f);
        path.lineTo(size * 0.4f, size * 0.8f);
        path.lineTo(size * 0.85f, size * 0.22f);
        return path;
    }
}
