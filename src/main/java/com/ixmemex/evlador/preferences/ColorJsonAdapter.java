/*
 * Converts java.awt.Color values to and from a single JSON string for Gson: writing produces the
 * hex text from ColorUtils.toHexString, and reading passes that text to Color.decode. The
 * overridden Gson callbacks only forward to the two public helper methods, so either entry point
 * gives the same result.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.util.ColorUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.awt.Color;
import java.lang.reflect.Type;

public class ColorJsonAdapter implements JsonDeserializer<Color>, JsonSerializer<Color> {

    public JsonElement serializeColor(final Color src, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(ColorUtils.toHexString(src));
    }

    public Color deserializeColor(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        // Color.decode parses the string as an integer, so a value written by serializeColor has
        // to be in a form it accepts, such as a leading "#" or "0x"; if it is not, decode throws
        // NumberFormatException and Gson's read fails.
        return Color.decode(json.getAsString());
    }

    @Override
    public JsonElement serialize(final Color src, final Type typeOfSrc, final JsonSerializationContext context) {
        return serializeColor(src, typeOfSrc, context);
    }

    @Override
    public Color deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        return deserializeColor(json, typeOfT, context);
    }
}
