package com.ixmemex.evlador.gui;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * An icon displaying an X mark.
 */
public class CrossIcon extends StrokedShapeIcon {

    public CrossIcon(final int size) {
        super(size);
    }

    /**
     * Creates and returns the {@code Shape} to be drawn, scaled to the given {@code size}.
     *
     * @param size the size of the icon
     * @return the {@code Shape}
     */
    @Override
    protected Shape createShape(final int size) {
        final Path2D.Float path = new Path2D.Float();
        // Both diagonals are inset by 22% of the size on each side, e.g. a 16 pixel icon runs from
        // 3.52 to 12.48.
        path.moveTo(size * 0.22f, size * 0.22f);
        path.lineTo(size * 0.78f, size * 0.78f);
        path.moveTo(size * 0.78f, size * 0.22f);
        path.lineTo(size * 0.22f, size * 0.78f);
        return path;
    }
}
