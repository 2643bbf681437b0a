package com.ixmemex.evlador.gui.tables;

import com.google.common.base.Objects;

/**
 * The class represents an offset in a table cell, as a horizontal and vertical fraction of the cell width and height.
 */
public class Offset {
    private final double horizontal;
    private final double vertical;

    private Offset(double horizontal, double vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    /**
     * @param horizontal The horizontal offset. Values less than -1 become 0, values greater than 2 become 0.95.
     * @param vertical The vertical offset. Values less than -1 become 0, values greater than 2 become 0.95.
     */
    public static Offset of(double horizontal, double vertical) {
        // Out-of-range values are not clamped to the nearest bound: below -1 becomes 0 and above 2
        // becomes 0.95, e.g. 2.5 becomes 0.95 while exactly 2 is kept.
        double hor = horizontal < -1.0d ? 0d : (horizontal > 2d ? 0.95d : horizontal);
        double ver = vertical < -1.0d ? 0d : (vertical > 2d ? 0.95d : vertical);
        return new Offset(hor, ver);
    }

    /**
     * @return The horizontal offset.
     */
    public double getHorizontal() {
        return horizontal;
    }

    /**
     * @return The vertical offset.
     */
    public double getVertical() {
        return vertical;
    }

    @Override
    public String toString() {
        return "Offset{" + "x=" + horizontal + ", y=" + vertical + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Offset offset = (Offset) o;

        // Double.compare makes NaN equal to NaN and tells 0.0 from -0.0, which keeps equals
        // consistent with hashCode.
        if (Double.compare(offset.horizontal, horizontal) != 0) return false;
        if (Double.compare(offset.vertical, vertical) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(horizontal, vertical);
    }
}
