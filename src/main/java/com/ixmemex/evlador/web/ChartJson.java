package com.ixmemex.evlador.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Helpers for building web chart series. */
final class ChartJson {

    private ChartJson() {
    }

    /** The first row of the data, truncated to ints. */
    static int[] toIntArray(final double[][] axis) {
        // The data must have at least one row; an empty outer array throws.
        final int[] values = new int[axis[0].length];
        for (int i = 0; i < values.length; i++) {
            values[i] = (int) axis[0][i];
        }
        return values;
    }

    /** A series object from an id, a label and its values. */
    static JsonObject seriesObject(final String name, final String label, final JsonArray values) {
        final JsonObject series = new JsonObject();
        series.addProperty("id", name);
        series.addProperty("label", label);
        series.add("values", values);
        return series;
    }

    /**
     * A series object whose values come from the second row of the data: the whole
     * row when offsets is null, else the entries at the given indices, clamped to
     * the last one.
     */
    static JsonObject seriesFromData(final String name, final String label, final double[][] series,
            final int[] offsets) {
        final JsonObject object = new JsonObject();
        object.addProperty("id", name);
        object.addProperty("label", label);
        final JsonArray values = new JsonArray();
        if (offsets == null) {
            // The loop length comes from the first row, so the second row must be at least as
            // long.
            for (int i = 0; i < series[0].length; i++) {
                values.add(series[1][i]);
            }
        } else {
            for (final int seat : offsets) {
                // An index past the row's end takes the last entry; for a row of length 5, index 9
                // reads index 4. A negative index is not clamped.
                values.add(series[1][Math.min(seat, series[1].length - 1)]);
            }
        }
        object.add("values", values);
        return object;
    }
}
