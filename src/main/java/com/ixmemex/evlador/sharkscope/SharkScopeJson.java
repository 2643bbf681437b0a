package com.ixmemex.evlador.sharkscope;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * Lenient access to the JSON of SharkScope responses: anything missing or of the wrong shape is
 * read as absent or as the given default instead of throwing.
 */
public class SharkScopeJson {

    // A blank or non-JSON body yields null instead of an exception.
    public static JsonElement parseJson(String responseJson) {
        if (StringUtils.isBlank(responseJson)) {
            return null;
        }
        try {
            // Any parser exception, including malformed syntax, maps to null so callers check one
            // case.
            return JsonParser.parseString(responseJson);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // An abbreviated copy of an unreadable response is logged and carried in the exception.
    public static JsonObject requireObject(JsonElement response, String responseJson) {
        if (response == null || !response.isJsonObject()) {
            // Keeps at most 200 characters of the body; a null body is logged as empty.
            String abbreviated = StringUtils.abbreviate(StringUtils.defaultString(responseJson).trim(), 200);
            Log.warning("Unreadable SharkScope response: " + abbreviated);
            // -30000 is the code callers receive for a response that is not a JSON object.
            throw new SharkScopeException(
                SharkScopeException.ERROR_CODE_NEG_30000, "Unreadable response from the SharkScope server: " + abbreviated);
        }

        return response.getAsJsonObject();
    }

    // The primitive's text form when present, otherwise the default.
    public static String stringOr(JsonElement element, String defaultValue) {
        if (element == null || !element.isJsonPrimitive()) {
            return defaultValue;
        }
        return element.getAsString();
    }

    // Missing, non-primitive, or non-numeric values all read as the default rather than throwing.
    public static int intOr(JsonElement element, int defaultValue) {
        if (element == null || !element.isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            return element.getAsInt();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // Success is reported in the "@success" attribute; any value ending in "true" counts.
    public static boolean isSuccess(JsonObject response) {
        // Compared as text, so both the boolean true and the string "true" count, and a missing
        // attribute counts as failure.
        return stringOr(response.get("@success"), "").endsWith("true");
    }

    /**
     * Null parent, missing field or a non-object field all give null, so lookups can be chained.
     */
    public static JsonObject objectField(JsonObject parent, String name) {
        if (parent == null) {
            return null;
        }
        JsonElement element = parent.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    // The element as an object, or null when it is missing or not an object.
    public static JsonObject asObject(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    // A single element where an array was expected is wrapped into a one-element array; null and JSON
    // null yield an empty array, so iteration never needs a null check.
    public static JsonArray asArray(JsonElement element) {
        if (element == null) {
            return new JsonArray();
        }
        if (element.isJsonNull()) {
            return new JsonArray();
        }
        // The array itself is returned, not a copy, so changes to it reach the parent.
        if (element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    // Prints the element as pretty-printed JSON to standard output.
    public static void printJson(JsonElement element) {
        System.out.println(new GsonBuilder().setPrettyPrinting().create().toJson(element));
    }

}
