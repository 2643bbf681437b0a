package com.ixmemex.evlador.web;

import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.swing.table.TableModel;

/*
 * Column plumbing for the generic chart windows: series descriptors for a
 * table model column and the select control choosing which column to plot.
 */
final class ChartJson2 {

    private ChartJson2() {
    }

    /** The select key of the column choice. */
    static final String CHART_KEY = "chart";

    /**
     * The chart shape for a time period: year, weekday and hour render as
     * bars, everything else as a line.
     *
     * @param timePeriod the statistics time period
     * @return {@code "line"} or {@code "bars"}
     */
    static String shapeFor(TimePeriod timePeriod) {
        switch (timePeriod) {
            case YEAR:
            case WEEKDAY:
            case HOUR: return "bars";
            default: return "line";
        }
    }

    /**
     * Builds the single-series descriptor for a column.
     *
     * @param model the model whose values are charted
     * @param columnTypes the column types
     * @param column the model column being charted
     * @param timePeriod the statistics time period
     * @return the series descriptor
     */
    static JsonObject seriesJson(TableModel model, String[] columnTypes, int column,
            TimePeriod timePeriod) {
        return columnJson(model, columnTypes, column, shapeFor(timePeriod), false, null);
    }

    /**
     * The descriptor builder. Money columns are scaled by 0.01 and carry the
     * currency symbol.
     *
     * @param shape {@code "line"} or {@code "bars"}
     * @param newestFirst whether the axis runs newest-to-oldest
     * @param handMarkers the marks to show, or null
     * @return the series descriptor
     */
    static JsonObject columnJson(TableModel model, String[] columnTypes, int column,
            String shape, boolean newestFirst, JsonArray handMarkers) {
        JsonObject json = new JsonObject();
        // The column is named by its model index with a "c" prefix, so column 3 becomes "c3".
        json.addProperty("column", "c" + column);
        json.addProperty("shape", shape);
        if (newestFirst) {
            json.addProperty("newestFirst", true);
        }
        if (handMarkers != null && !handMarkers.isEmpty()) {
            json.add("marks", handMarkers);
        }
        json.addProperty("label", model.getColumnName(column));
        // Money and signed columns are both scaled by 0.01, so a stored value of 1250 is shown as
        // 12.50.
        boolean money = "money".equals(columnTypes[column]) || "signed".equals(columnTypes[column]);
        json.addProperty("unit", money ? "money"
                : "percent".equals(columnTypes[column]) ? "percent" : "count");
        json.addProperty("scale", money ? 0.01 : 1.0);
        if (money) {
            json.addProperty("currency", Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
        }
        json.addProperty("empty", Translations.get("chart.nodata"));
        return json;
    }

    /**
     * The column choice as a select control, offering the numeric columns
     * with column 0 (the label) skipped.
     *
     * @param model the model whose columns are offered
     * @param columnTypes the column types
     * @param selectedColumn the selected model column
     * @return the select control descriptor
     */
    static JsonObject selectJson(TableModel model, String[] columnTypes, int selectedColumn) {
        JsonObject select = new JsonObject();
        select.addProperty("key", CHART_KEY);
        select.addProperty("kind", "select");
        select.addProperty("value", String.valueOf(selectedColumn));
        select.addProperty("label", Translations.get("chart.plot"));
        JsonArray options = new JsonArray();
        // The loop starts at 1 because column 0 holds the row label and is never offered.
        for (int column = 1; column < model.getColumnCount(); column++) {
            if (isNumericType(columnTypes[column])) {
                JsonObject option = new JsonObject();
                option.addProperty("value", String.valueOf(column));
                option.addProperty("label", model.getColumnName(column));
                options.add(option);
            }
        }
        select.add("options", options);
        return select;
    }

    /**
     * The first numeric (non-label) column, or -1 when there is none.
     *
     * @param columnTypes the column types
     * @return the first numeric model column, or -1
     */
    static int firstNumericColumn(String[] columnTypes) {
        for (int column = 1; column < columnTypes.length; column++) {
            if (isNumericType(columnTypes[column])) {
                return column;
            }
        }
        return -1;
    }

    private static boolean isNumericType(String columnType) {
        return "number".equals(columnType) || "money".equals(columnType)
                || "signed".equals(columnType) || "percent".equals(columnType)
                || "decimal".equals(columnType) || "signedDecimal".equals(columnType);
    }

    /**
     * Parses a selected column; anything that is not a numeric non-label
     * column falls back to the caller's choice.
     *
     * @param value the select value
     * @param columnTypes the column types
     * @param fallback the column to use when the value is not a numeric one
     * @return a numeric column index, or the fallback
     */
    static int parseColumnIndex(String value, String[] columnTypes, int fallback) {
        try {
            int column = Integer.parseInt(value);
            // The accepted index must be above 0, within the column types array and of a numeric
            // type. Anything else, including text that is not a number, returns the fallback.
            return column > 0 && column < columnTypes.length
                    && isNumericType(columnTypes[column]) ? column : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
