/*
 * Lenient number checks and parsing, plus normalization of table names and table numbers.
 */
package com.ixmemex.evlador.util;

import org.apache.commons.lang3.StringUtils;

public class NumberUtils2 {

    /**
     * True for text that Double.parseDouble reads, surrounding blanks aside, e.g. "12", "-0.5".
     */
    public static boolean isNumber(String text) {
        if (StringUtils.isBlank(text)) {
            return false;
        }
        try {
            // Double.parseDouble also accepts forms like "NaN", "Infinity", "1e3" and "12d", so
            // these count as numbers too.
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNumeric(String text) {
        return isNumber(text);
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            // Null and blank text, decimals such as "1.5" and values outside the int range all
            // raise NumberFormatException and yield defaultValue.
            return Integer.parseInt(StringUtils.trimToEmpty(text));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The position file writes a tournament table as "123-4" where the hand history names it
     * "123 4"; other table names pass unchanged.
     */
    public static String formatTableNumber(String tableNumber) {
        // matches() needs the whole string to fit, so "12-3-4" or "T12-3" come back unchanged;
        // null passes through as null.
        if (tableNumber != null && tableNumber.matches("\\d+-\\d+")) {
            return tableNumber.replace('-', ' ');
        }
        return tableNumber;
    }

    /**
     * Drops the bracketed ID tags in front of a table name, e.g. "[AAMS ID: X]Sirio #2" becomes
     * "Sirio #2".
     */
    public static String cleanTableName(String tableName) {
        String name = tableName;
        // Repeats so that stacked tags go too: "[A][B]x" loses both. A name that starts with a
        // blank, or has "[" but no "]", stops the loop and is only trimmed. The name must not be
        // null.
        while (name.startsWith("[") && name.contains("]")) {
            name = name.substring(name.indexOf(']') + 1);
        }
        return name.trim();
    }
}
