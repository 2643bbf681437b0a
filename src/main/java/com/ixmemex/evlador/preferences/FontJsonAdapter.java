/*
 * Gson adapter that stores a Font as a JSON object with name, style and size, and rebuilds it from
 * the same three fields. The interface methods only delegate to the public serializeFont and
 * deserializeFont. For example, {"name":"Dialog","style":1,"size":12} reads back as a bold
 * 12-point Dialog font. Style is the Font.PLAIN/BOLD/ITALIC bit value.
 */
package com.ixmemex.evlador.preferences;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.awt.Font;
import java.lang.reflect.Type;

public class FontJsonAdapter implements JsonDeserializer<Font>, JsonSerializer<Font> {

    public JsonElement serializeFont(Font font, Type type, JsonSerializationContext context) {
        final String name = font.getName();
        final int style = font.getStyle();
        // getSize is the integer point size, so any fractional size is not kept.
        final int size = font.getSize();

        final JsonObject result = new JsonObject();
        result.add("name", new JsonPrimitive(name));
        result.add("style", new JsonPrimitive(style));
        result.add("size", new JsonPrimitive(size));

        return result;
    }

    /**
     * A missing key makes getAsJsonPrimitive return null, and the read then fails with a
     * NullPointerException. A non-object element also fails in getAsJsonObject.
     */
    public Font deserializeFont(JsonElement element, Type type, JsonDeserializationContext context) {
        final JsonObject jsonObject = element.getAsJsonObject();
        final String name = jsonObject.getAsJsonPrimitive("name").getAsString();
        final int style = jsonObject.getAsJsonPrimitive("style").getAsInt();
        final int size = jsonObject.getAsJsonPrimitive("size").getAsInt();

        return new Font(name, style, size);
    }

    @Override
    public JsonElement serialize(Font src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeFont(src, typeOfSrc, context);
    }

    @Override
    public Font deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return deserializeFont(json, typeOfT, context);
    }
}
