/*
 * Immutable pair of x and y coordinates. The factory forces out-of-range values back into range
 * before any instance is built. Equality uses Double.compare, so NaN equals NaN and 0.0 differs
 * from -0.0.
 */
package com.ixmemex.evlador.model;

import com.google.common.base.Objects;

public class Offset {

    private final double x;
    private final double y;

    private Offset(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    // Values below -1.0 become 0.0 and values above 2.0 become 0.95.
    public static Offset of(final double x, final double y) {
        // For example, -3 becomes 0.0, 2.5 becomes 0.95 and 1.5 is unchanged. NaN fails both tests
        // and passes through as is.
        final double clampedX = x < -1.0 ? 0.0 : x > 2.0 ? 0.95 : x;
        final double clampedY = y < -1.0 ? 0.0 : y > 2.0 ? 0.95 : y;
        return new Offset(clampedX, clampedY);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Offset{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Offset offset = (Offset) o;
        return Double.compare(offset.x, x) == 0 &&
                Double.compare(offset.y, y) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(x, y);
    }
}
