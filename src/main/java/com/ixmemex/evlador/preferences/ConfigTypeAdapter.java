/*
 * Gson adapter for ColorMark. serialize writes an object holding the colour as text from
 * ColorUtils.toHexString and the threshold as a number; deserialize reads the same two fields back
 * and decodes the colour with Color.decode. Each method reads only what the other writes, so the
 * field names must stay the same in both.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.util.ColorUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.awt.Color;
import java.lang.reflect.Type;

/**
 * Stores a ColorMark of the colour rules as {"color": hex string, "threshold": number}, the form
 * ColorRuleJsonAdapter gives the older ColorMark.
 */
public class ConfigTypeAdapter implements JsonDeserializer<ColorMark>, JsonSerializer<ColorMark> {

    @Override
    public JsonElement serialize(ColorMark src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("color", new JsonPrimitive(ColorUtils.toHexString(src.getColor())));
        jsonObject.add("threshold", new JsonPrimitive(src.getThreshold()));
        return jsonObject;
    }

    @Override
    public ColorMark deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();
        // Fails if "color" is absent or is text that Color.decode rejects; "threshold" is read as
        // a double.
        Color color = Color.decode(jsonObject.get("color").getAsString());
        return new ColorMark(color, jsonObject.get("threshold").getAsDouble());
    }
}
