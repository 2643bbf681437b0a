/*
 * Key combining a non-null colour, a non-null rectangle and an index, with equals and hashCode
 * both built from all three so it can key hash-based collections.
 */
package com.ixmemex.evlador.colors;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Objects;

public class RectColorKey {
    private final Color color;
    private final Rectangle region;
    private final int index;

    public RectColorKey(Color color, Rectangle region, int index) {
        this.color = Objects.requireNonNull(color);
        // The rectangle is stored as given and Rectangle is mutable, so changing it after the key
        // goes into a hash map changes its hash and the entry can no longer be found.
        this.region = Objects.requireNonNull(region);
        this.index = index;
    }

    public Color getColor() {
        return color;
    }

    public Rectangle getRegion() {
        return region;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RectColorKey that = (RectColorKey) o;
        return index == that.index && color.equals(that.color) && region.equals(that.region);
    }

    @Override
    public int hashCode() {
        int result = color.hashCode();
        result = 31 * result + region.hashCode();
        result = 31 * result + index;
        return result;
    }
}
