/*
 * Value object tying a non-null colour and rectangle to an integer tolerance, with field-by-field
 * equality and a matching hash.
 */
package com.ixmemex.evlador.color;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Objects;

public class ColorRegion {

    private final Color color;
    /**
     * Held by reference; Rectangle is mutable, so changing it after construction changes this
     * region's equals and hashCode results.
     */
    private final Rectangle area;
    private final int tolerance;

    public ColorRegion(Color color, Rectangle area, int tolerance) {
        this.color = Objects.requireNonNull(color);
        this.area = Objects.requireNonNull(area);
        this.tolerance = tolerance;
    }

    public Color getColor() {
        return color;
    }

    public Rectangle getArea() {
        return area;
    }

    public int getTolerance() {
        return tolerance;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ColorRegion that = (ColorRegion) o;
        return tolerance == that.tolerance
                && color.equals(that.color)
                && area.equals(that.area);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination of the same three fields that equals compares, so
        // equal regions always hash alike.
        int result = color.hashCode();
        result = 31 * result + area.hashCode();
        result = 31 * result + tolerance;
        return result;
    }
}
