/*
 * Immutable pairing of a non-null colour and a numeric threshold, with value equality; withColor
 * and withThreshold return new instances rather than changing this one.
 */
package com.ixmemex.evlador.colors;

import java.awt.Color;
import java.util.Objects;

public class ColorMark {

    /**
     * Shared starting value: the palette yellow with a threshold of 0.
     */
    public static final ColorMark DEFAULT = new ColorMark(MarkColors.YELLOW, 0);
    private final Color color;
    private final double threshold;

    public ColorMark(Color color, double threshold) {
        this.color = Objects.requireNonNull(color);
        this.threshold = threshold;
    }

    public Color getColor() {
        return color;
    }

    public int getThresholdInt() {
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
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
        // Boxing means Double.equals compares thresholds, so two NaN thresholds are equal but 0.0
        // and -0.0 are not, matching the boxed hash below.
        return Objects.equals(threshold, colorMark.threshold) && Objects.equals(color, colorMark.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, threshold);
    }

    @Override
    public String toString() {
        return "ColorMark{" + "color=" + color + ", threshold=" + threshold + '}';
    }

    public ColorMark withColor(Color newColor) {
        return new ColorMark(newColor, this.threshold);
    }

    public ColorMark withThreshold(double newThreshold) {
        return new ColorMark(this.color, newThreshold);
    }
}
