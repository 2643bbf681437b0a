package com.ixmemex.evlador.sharkscope;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers for reading SharkScope's json responses.
 */
public class JsonUtils {

    /** Null on a blank or unparsable string. */
    public static JsonElement parseJson(String string) {
        if (StringUtils.isBlank(string)) {
            return null;
        }
        try {
            // A parse failure of any kind yields null rather than an exception.
            return JsonParser.parseString(string);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Throws for anything but a json object. */
    public static JsonObject requireObject(JsonElement element, String raw) {
        if (element == null || !element.isJsonObject()) {
            // For the log and the message, the raw text is trimmed and cut to 200 characters. A
            // null raw becomes empty.
            String unexpected = StringUtils.abbreviate(StringUtils.defaultString(raw).trim(), 200);
            Log.warning("Unreadable SharkScope response: " + unexpected);
            throw new SharkScopeException(SharkScopeException.ERROR_CODE_NEG_30000,
                    "Unreadable response from the SharkScope server: " + unexpected);
        }
        return element.getAsJsonObject();
    }

    /**
     * JSON null, objects and arrays give the default. Numbers and booleans come back as their
     * text.
     */
    public static String getStringOr(JsonElement element, String defaultValue) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : defaultValue;
    }

    /**
     * A string that does not parse as an int gives the default instead of throwing.
     */
    public static int getIntOr(JsonElement element, int defaultValue) {
        if (element != null && element.isJsonPrimitive()) {
            try {
                return element.getAsInt();
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /** True when the '@success' value ends with "true". */
    public static boolean isSuccess(JsonObject object) {
        // The value is read as text, so both true and "true" count. A missing value counts as
        // failure.
        return getStringOr(object.get("@success"), "").endsWith("true");
    }

    /** Optional child object - null for an absent child as well as one that is not an object. */
    public static JsonObject getObject(JsonObject response, String name) {
        if (response == null) {
            return null;
        }
        JsonElement element = response.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * Null for a missing element and anything but a json object.
     */
    public static JsonObject asObject(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * Never null.
     *
     * <ul>
     * <li>an array element is returned as is;
     * <li>an absent element or a JSON null is an empty array;
     * <li>any other element is wrapped in a one-element array.
     * </ul>
     */
    public static JsonArray asArray(JsonElement element) {
        if (element == null) {
            return new JsonArray();
        }
        if (element.isJsonNull()) {
            return new JsonArray();
        }
        if (element.isJsonArray()) {
            // The array itself is returned, not a copy, so changes to it reach the source.
            return element.getAsJsonArray();
        }
        JsonArray wrapper = new JsonArray();
        wrapper.add(element);
        return wrapper;
    }

    /**
     * Pretty-prints to standard output.
     */
    public static void printJson(JsonElement rootElement) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(rootElement);
        System.out.println(json);
    }

}
