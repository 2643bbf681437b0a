/*
 * Immutable value pairing a non-null Color with a numeric threshold; the with-methods return
 * modified copies, and equals and hashCode compare both fields so marks can serve as map keys or
 * set members.
 */
package com.ixmemex.evlador.color;

import java.awt.Color;
import java.util.Objects;

public class ColorMark {

    public static final ColorMark DEFAULT = new ColorMark(ColorPalette.YELLOW, 0);

    private final Color color;
    private final double threshold;


    public ColorMark(Color color, double threshold) {
        this.color = Objects.requireNonNull(color);
        this.threshold = threshold;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Truncates toward zero, so a threshold of 2.9 gives 2 and -2.9 gives -2.
     */
    public int getThresholdValue() {
        return (int) threshold;
    }

    public double getThreshold() {
        return threshold;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ColorMark colorMark = (ColorMark) o;
        // Objects.equals on boxed doubles uses Double.equals, so NaN thresholds match each other
        // while 0.0 and -0.0 do not.
        return Objects.equals(threshold, colorMark.threshold)
                && Objects.equals(color, colorMark.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, threshold);
    }

    @Override
    public String toString() {
        return "ColorMark{" +
                "color=" + color +
                ", threshold=" + threshold +
                '}';
    }

    public ColorMark withColor(Color color) {
        return new ColorMark(color, threshold);
    }

    public ColorMark withThreshold(double threshold) {
        return new ColorMark(color, threshold);
    }
}
