/*
 * Turns a Swing TableModel into JSON for a web table. toColumns describes each column by its
 * display key cN, label, kind and sort key sN. toRows and toRowObject fill rows through putCell,
 * which writes a formatted display value under cN and a sortable value under sN. The kinds array
 * is indexed by column and needs an entry for every model column. Each kind decides both the
 * format and the cast applied to the value, so a value of the wrong type throws
 * ClassCastException. normalizeKind reports signedDecimal as signed in the schema, while putCell
 * still formats it as a two-place decimal.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.model.DateTimeHolder;
import com.ixmemex.evlador.util.SmartDateFormatter;
import com.ixmemex.evlador.tournament.FinishPosition;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.function.IntFunction;

import javax.swing.table.TableModel;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;

/**
 * Derives the column schema and row data as JSON from Swing {@link TableModel}s.
 */
final class TableJson {

    // Column keys are c0, c1, ...; the matching sort keys are s0, s1, ...
    private static final String COLUMN_KEY_PREFIX = "c";
    private static final String SORT_KEY_PREFIX = "s";

    private TableJson() {
    }

    static JsonArray toColumns(TableModel model, String[] kinds) {
        JsonArray columns = new JsonArray();
        for (int i = 0; i < model.getColumnCount(); i++) {
            JsonObject column = new JsonObject();
            column.addProperty("key", COLUMN_KEY_PREFIX + i);
            column.addProperty("label", model.getColumnName(i));
            // A kinds array shorter than the column count throws ArrayIndexOutOfBoundsException
            // here, and a null kind throws NullPointerException in the switch.
            column.addProperty("kind", normalizeKind(kinds[i]));
            column.addProperty("sort", SORT_KEY_PREFIX + i);
            columns.add(column);
        }
        return columns;
    }

    /** As {@link #toColumns}, with one signed column flagged as a meter. */
    static JsonArray toColumnsWithMeter(TableModel model, String[] kinds, int meterColumn) {
        JsonArray columns = toColumns(model, kinds);
        // The meter flag is set only for an in-range index whose normalized kind is "signed".
        // Example: with kinds {"text", "signedDecimal"} and meterColumn 1, column c1 gets
        // meter=true; with meterColumn -1, or on a "money" column, no flag is added.
        if (meterColumn >= 0 && meterColumn < columns.size()
                && "signed".equals(normalizeKind(kinds[meterColumn]))) {
            columns.get(meterColumn).getAsJsonObject().addProperty("meter", true);
        }
        return columns;
    }

    /**
     * The column kind sent to the client: "signedDecimal" is reported as "signed",
     * every other kind as is.
     */
    private static String normalizeKind(String kind) {
        return switch (kind) {
            case "signedDecimal" -> "signed";
            default -> kind;
        };
    }

    /**
     * keyForRow maps a model row index to the row's "key" value, which the columns do not supply.
     */
    static JsonArray toRows(TableModel model, String[] kinds, IntFunction<String> keyForRow) {
        JsonArray rows = new JsonArray();
        for (int row = 0; row < model.getRowCount(); row++) {
            JsonObject rowJson = new JsonObject();
            rowJson.addProperty("key", keyForRow.apply(row));
            for (int col = 0; col < model.getColumnCount(); col++) {
                // A null cell still gets an empty display string under cN but no sort key.
                putCell(rowJson, col, kinds[col], model.getValueAt(row, col));
            }
            rows.add(rowJson);
        }
        return rows;
    }

    /**
     * One row object built from a value per column index; empty when the model has
     * no rows, and null values are left out.
     */
    static JsonObject toRowObject(TableModel model, String[] kinds, IntFunction<Object> valueAt) {
        JsonObject rows = new JsonObject();
        // Values come from valueAt rather than the model, so the model only gates on having rows
        // and sets the column count.
        if (model.getRowCount() == 0) {
            return rows;
        }
        for (int col = 0; col < model.getColumnCount(); col++) {
            Object value = valueAt.apply(col);
            if (value != null) {
                // Unlike putCell's own null handling, a null here leaves both cN and sN out of the
                // object.
                putCell(rows, col, kinds[col], value);
            }
        }
        return rows;
    }

    static void putCell(JsonObject rowJson, int col, String kind, Object value) {
        String key = COLUMN_KEY_PREFIX + col;
        String sortKey = SORT_KEY_PREFIX + col;
        if (value == null) {
            rowJson.addProperty(key, "");
            return;
        }
        switch (kind) {
            case "number" -> {
                rowJson.addProperty(key, NumberFormats.getIntegerFormat().format(value));
                // Sort values go through toJsonNumber, so a NaN or infinite value gets a JSON null
                // sort key while its display text is still formatted.
                rowJson.add(sortKey, toJsonNumber(((Number) value).doubleValue()));
            }
            // signedDecimal shares the two-place decimal display; only the schema reports it as
            // signed.
            case "decimal", "signedDecimal" -> {
                rowJson.addProperty(key, NumberFormats.getDecimalFormat(2).format(value));
                rowJson.add(sortKey, toJsonNumber(((Number) value).doubleValue()));
            }
            case "percent" -> {
                rowJson.addProperty(key, NumberFormats.getPercentFormat(true).format(value));
                rowJson.add(sortKey, toJsonNumber(((Number) value).doubleValue()));
            }
            case "date" -> {
                // Accepts either a DateTimeHolder or a bare DateTime; the row sorts by epoch
                // milliseconds.
                DateTime dateTime = value instanceof DateTimeHolder ? ((DateTimeHolder) value).getDateTime() : (DateTime) value;
                rowJson.addProperty(key, SmartDateFormatter.getInstance().format(dateTime));
                rowJson.add(sortKey, new JsonPrimitive(dateTime.getMillis()));
            }
            case "money", "signed" -> {
                long cents = ((Number) value).longValue();
                // The value is in cents and is shown in whole units: 12345 displays as 123.45
                // while the sort key stays the exact long 12345. A fractional Number is truncated
                // by longValue.
                rowJson.addProperty(key, NumberFormats.getMoneyFormat(false).format(cents / 100.0));
                rowJson.add(sortKey, new JsonPrimitive(cents));
            }
            case "bar" -> {
                FinishPosition percentile = (FinishPosition) value;
                JsonObject bar = new JsonObject();
                bar.addProperty("text", percentile.toString());
                // Fill is the complement of the percentile: a percentile of 0.25 gives a fill of
                // 0.75, which is also the sort value when the position has a ranking.
                bar.addProperty("fill", 1.0 - percentile.getPercentile());
                rowJson.add(key, bar);
                // no sort value when the percentile has no data
                rowJson.add(sortKey, percentile.hasRanking()
                        ? new JsonPrimitive(1.0 - percentile.getPercentile()) : JsonNull.INSTANCE);
            }
            // Any other kind uses the same string for display and sort, so such columns sort as
            // text.
            default -> {
                rowJson.addProperty(key, formatValue(value));
                rowJson.addProperty(sortKey, formatValue(value));
            }
        }
    }

    // Durations print as hours:minutes, or "-" when zero; anything else
    // uses String.valueOf.
    private static String formatValue(Object value) {
        if (value instanceof Duration duration) {
            if (duration.getMillis() == 0) {
                return "-";
            }
            Period period = duration.toPeriod();
            int minutes = period.getMinutes();
            // Example: 125 minutes gives a period of 2 hours and 5 minutes, shown as "2:05". 26
            // hours gives "26:00", because toPeriod fills only hours and smaller fields.
            return period.toStandardHours().getHours() + ":" + (minutes < 10 ? "0" : "") + minutes;
        }
        return String.valueOf(value);
    }

    private static JsonElement toJsonNumber(double value) {
        // JSON has no NaN or infinity, so such values become JSON null.
        return Double.isFinite(value) ? new JsonPrimitive(value) : JsonNull.INSTANCE;
    }
}
