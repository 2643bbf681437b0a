package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.formula.Scale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Immutable list of chart axes, keeping at most one axis per {@link Scale}.
 */
public final class ChartAxes {

    private final List<ChartAxis> axes;

    private ChartAxes(List<ChartAxis> axes) {
        this.axes = Collections.unmodifiableList(axes);
    }

    /**
     * Creates an axes collection from two potential axes, removing duplicates.
     * If both axes have the same {@link Scale}, only the primary is kept.
     */
    public static ChartAxes of(ChartAxis primary, ChartAxis secondary) {
        // A null secondary yields a single-axis list; List.of would also reject a null primary.
        return fromAxes(secondary == null ? List.of(primary) : Arrays.asList(primary, secondary));
    }

    /**
     * Creates an axes collection from a list of axes, removing duplicates.
     * If multiple axes have the same {@link Scale}, only the first is kept.
     */
    public static ChartAxes fromAxes(List<ChartAxis> candidates) {
        List<ChartAxis> unique = new ArrayList<>();
        List<Scale> seenScales = new ArrayList<>();
        for (ChartAxis axis : candidates) {
            Scale scale = axis.scale();
            // Scales are compared with equals here but with == in indexOfScale.
            if (!seenScales.contains(scale)) {
                seenScales.add(scale);
                unique.add(axis);
            }
        }
        return new ChartAxes(unique);
    }

    public List<ChartAxis> getAxes() {
        return axes;
    }

    public int getAxisCount() {
        return axes.size();
    }

    /**
     * Returns the 0-based index of the first axis whose scale matches the given axis,
     * or -1 if no axis uses that scale.
     */
    public int indexOfScale(ChartAxis axis) {
        Scale scale = axis.scale();
        for (int i = 0; i < axes.size(); i++) {
            // Reference comparison; scales that are equal but are not the same instance will not
            // match.
            if (axes.get(i).scale() == scale) {
                return i;
            }
        }
        return -1;
    }

    /** Returns the primary axis (index 0), or null if empty. */
    public ChartAxis getPrimaryAxis() {
        return axes.isEmpty() ? null : axes.get(0);
    }

    /** Returns the secondary axis (index 1), or null if there are fewer than two axes. */
    public ChartAxis getSecondaryAxis() {
        return axes.size() < 2 ? null : axes.get(1);
    }

    public boolean hasSecondaryAxis() {
        return axes.size() > 1;
    }
}
