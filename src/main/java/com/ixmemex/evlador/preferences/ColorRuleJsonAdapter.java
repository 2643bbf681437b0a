/*
 * Maps a ColorMark to a JSON object with two fields, "color" as a hex string and "threshold" as a
 * number, and rebuilds a ColorMark from such an object. The Gson serialize and deserialize
 * overrides forward to serializeRule and deserializeRule, so a mark that is written and read back
 * gives a new ColorMark with the same colour and threshold.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.color.ColorMark;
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

public class ColorRuleJsonAdapter implements JsonDeserializer<ColorMark>, JsonSerializer<ColorMark> {

    public JsonElement serializeRule(final ColorMark src, final Type typeOfSrc, final JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // The colour is stored with the same hex form that ColorJsonAdapter uses, so both adapters
        // read it back the same way.
        jsonObject.add("color", new JsonPrimitive(ColorUtils.toHexString(src.getColor())));
        jsonObject.add("threshold", new JsonPrimitive(Double.valueOf(src.getThreshold())));
        return jsonObject;
    }

    public ColorMark deserializeRule(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();
        // Both keys must be present: if either is missing, get returns null and the getAs call
        // fails, so a partial object cannot become a ColorMark.
        Color color = Color.decode(jsonObject.get("color").getAsString());
        // The threshold is read as a double, so a whole number such as 25 in the JSON becomes
        // 25.0.
        double threshold = jsonObject.get("threshold").getAsDouble();
        return new ColorMark(color, threshold);
    }

    @Override
    public JsonElement serialize(final ColorMark src, final Type typeOfSrc, final JsonSerializationContext context) {
        return serializeRule(src, typeOfSrc, context);
    }

    @Override
    public ColorMark deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        return deserializeRule(json, typeOfT, context);
    }
}
