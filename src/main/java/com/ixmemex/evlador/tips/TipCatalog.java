/*
 * Builds an insertion-ordered, id-keyed map of tips from a JSON object whose "tips" array holds
 * one object per tip, filling absent optional fields with defaults. load reads the bundled
 * classpath resource and turns any failure into an empty catalogue, while parse lets errors reach
 * its caller. merge copies this map, lays another catalogue's entries over it and returns a new
 * catalogue without changing either input.
 */
package com.ixmemex.evlador.tips;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * An immutable, id-indexed catalogue of {@link Tip}s parsed from {@code tips.json}.
 * <p>
 * The bundled tips ship inside each release; {@link #merge} folds another catalogue, such as
 * the server's copy, over them.
 */
public final class TipCatalog {

    public static final String RESOURCE_PATH = "/com/ixmemex/evlador/tips/tips.json";

    private final Map<String, Tip> tipsById;

    private TipCatalog(Map<String, Tip> tipsById) {
        this.tipsById = tipsById;
    }

    public static TipCatalog empty() {
        return new TipCatalog(new LinkedHashMap<>());
    }

    /**
     * Loads the catalogue from the classpath resource {@link #RESOURCE_PATH}. Any failure
     * (missing resource, malformed JSON) yields an empty catalogue.
     */
    public static TipCatalog load() {
        try (InputStream in = TipCatalog.class.getResourceAsStream(RESOURCE_PATH)) {
            // A missing resource gives a null stream, which is handled here rather than by the
            // catch.
            return in == null ? empty() : parse(in);
        } catch (Exception ex) {
            // Also covers parse errors, such as a root that is not an object, an absent "tips"
            // array or a tip without "id".
            return empty();
        }
    }

    /**
     * Parses a catalogue from the given JSON stream (see {@link #RESOURCE_PATH} for the
     * expected schema).
     */
    public static TipCatalog parse(InputStream in) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, Tip> map = new LinkedHashMap<>();
        for (JsonElement element : root.getAsJsonArray("tips")) {
            Tip tip = parseTip(element.getAsJsonObject());
            // If an id appears again, the later tip replaces the value but keeps the first one's
            // position in the order.
            map.put(tip.getId(), tip);
        }
        return new TipCatalog(map);
    }

    /** Merges {@code overrides} over this catalogue (overrides win on id collision). */
    public TipCatalog merge(TipCatalog overrides) {
        Map<String, Tip> merged = new LinkedHashMap<>(tipsById);
        // Example: {a:A1, b:B} merged with {a:A2, c:C} gives a:A2, b:B, c:C, with a still first.
        merged.putAll(overrides.tipsById);
        return new TipCatalog(merged);
    }

    public List<Tip> getTips() {
        // The result is a snapshot list in catalogue order that callers cannot modify.
        return Collections.unmodifiableList(new ArrayList<>(tipsById.values()));
    }

    public Tip getById(String id) {
        // Returns null for an unknown id.
        return tipsById.get(id);
    }

    private static Tip parseTip(JsonObject json) {
        // Licences are kept sorted, and duplicates are dropped.
        Set<String> licences = new TreeSet<>();
        if (json.has("licences")) {
            for (JsonElement licence : json.getAsJsonArray("licences")) {
                licences.add(licence.getAsString());
            }
        }
        // The kind is upper-cased in the root locale before valueOf, so "tour" maps to TOUR; an
        // unknown kind throws IllegalArgumentException. A missing "id" throws as well.
        return new Tip(
                json.get("id").getAsString(),
                getStringOr(json, "screen", "home"),
                Tip.Kind.valueOf(getStringOr(json, "kind", "tip").toUpperCase(Locale.ROOT)),
                getStringOr(json, "since", "9.0"),
                getStringOr(json, "brand", "both"),
                licences,
                json.has("priority") ? json.get("priority").getAsInt() : 0,
                json.has("order") ? json.get("order").getAsInt() : 0,
                getStringOr(json, "condition", null),
                getStringOr(json, "variant", "beginner"),
                getStringOr(json, "showMe", null),
                getStringOr(json, "link", null),
                getStringMap(json, "title"),
                getStringMap(json, "text"));
    }

    private static String getStringOr(JsonObject json, String key, String fallback) {
        // An explicit JSON null counts as absent and yields the fallback; a number is returned as
        // its text.
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : fallback;
    }

    private static Map<String, String> getStringMap(JsonObject json, String key) {
        // A missing key or a non-object value yields an empty immutable map.
        if (json.has(key) && json.get(key).isJsonObject()) {
            Map<String, String> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject(key).entrySet()) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
            return map;
        }
        return Map.of();
    }
}
