package com.ixmemex.evlador.web;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * Manual column widths per table, kept in one preference blob:
 * {@code TABLE_COLUMN_WIDTHS_V9} holds a JSON document
 * {@code {tableId: {columnKey: widthPx}}}. Stored widths are clamped to a floor
 * and a ceiling; a malformed blob reads as empty.
 */
final class ColumnWidthStore {

    /** Smallest width stored, in pixels. */
    private static final int MIN_WIDTH = 48;
    /** Largest width stored, in pixels. */
    private static final int MAX_WIDTH = 1200;

    private ColumnWidthStore() {
    }

    /** The stored widths for one table, as a JsonObject of columnKey -> pixels. */
    synchronized static JsonObject getColumnWidths(String tableId) {
        // Every read parses the whole blob from preferences; nothing is cached here.
        return getTableColumns(Preferences.getString(UserDefaults.TABLE_COLUMN_WIDTHS_V9), tableId);
    }

    /** Extracts one table's entry from the stored blob, tolerating corruption. */
    static JsonObject getTableColumns(String blob, String tableId) {
        JsonObject all = parseOrEmpty(blob);
        // A missing, null or non-object table entry reads as an empty set of widths.
        if (tableId != null && all.has(tableId) && all.get(tableId).isJsonObject()) {
            return all.getAsJsonObject(tableId);
        }
        return new JsonObject();
    }

    /** Stores one column width (clamped) leaving the rest of the blob intact. */
    synchronized static void saveColumnWidth(String tableId, String columnKey, int width) {
        // Read, update and write happen under the class lock so two concurrent saves cannot lose
        // each other's columns.
        String updated = withColumnWidth(Preferences.getString(UserDefaults.TABLE_COLUMN_WIDTHS_V9), tableId, columnKey, width);
        // Null means a blank table or column id; the stored blob is then left untouched.
        if (updated != null) {
            Preferences.setString(UserDefaults.TABLE_COLUMN_WIDTHS_V9, updated);
        }
    }

    /** The blob after one entry update, or null when the ids are unusable. */
    static String withColumnWidth(String blob, String tableId, String columnKey, int width) {
        if (StringUtils.isBlank(tableId) || StringUtils.isBlank(columnKey)) {
            return null;
        }
        JsonObject all = parseOrEmpty(blob);
        JsonObject columns = all.has(tableId) && all.get(tableId).isJsonObject()
                ? all.getAsJsonObject(tableId) : new JsonObject();
        // Clamped to 48..1200, so 10 is stored as 48 and 5000 as 1200.
        columns.addProperty(columnKey, Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, width)));
        // Re-added so a fresh object replaces a missing or non-object entry.
        all.add(tableId, columns);
        return all.toString();
    }

    /** Tolerant read: blank or corrupt blobs and non-object JSON read as empty. */
    private static JsonObject parseOrEmpty(String blob) {
        if (StringUtils.isBlank(blob)) {
            return new JsonObject();
        }
        try {
            JsonElement parsed = JsonParser.parseString(blob);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException corrupt) {
            Log.info("The stored table column widths could not be read; starting again: " + corrupt);
            return new JsonObject();
        }
    }
}
