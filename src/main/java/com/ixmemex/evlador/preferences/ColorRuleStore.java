/*
 * Reads and writes HUD colour schemes as JSON inside the top-level object that HudSettingsStore
 * holds: a list of statistic-specific schemes under STAT_SPECIFIC_COLOR_KEY and one default scheme
 * under DEFAULT_COLOR_KEY. Each getter loads its part on first use and caches it in a static
 * field. Each save writes the JSON back through setSettings and clears that cache, so the next
 * read parses what was stored. Missing or unreadable settings fall back to ColorRuleDefaults, and
 * the many same-result methods all route to one getter or one save.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.util.ColorUtils;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The HUD colour rules: one colour scheme per statistic the user gave its own colours, and the
 * default scheme for every other statistic. Both live in the HUD settings file and are cached
 * after the first read; a save or {@link #reload()} drops the cache.
 */
public final class ColorRuleStore {

    private static final String RULES_KEY = "rules";

    /**
     * Both caches are read and cleared only inside synchronized static methods, which all share
     * the class lock.
     */
    private static List<ColorScheme> cachedRules;
    private static ColorScheme cachedDefault;

    private ColorRuleStore() {
    }

    // ---- Statistic-specific schemes -----------------------------------------------------------

    public static synchronized List<ColorScheme> getRules() {
        // Null means the rules were never loaded or were cleared by a save or reload.
        if (cachedRules == null) {
            cachedRules = loadRules();
        }
        // Immutable on every path, so callers cannot change the cache through the returned list.
        return cachedRules;
    }

    public static List<ColorScheme> getColorSchemes() {
        return getRules();
    }

    public static List<ColorScheme> getStatSpecificColorSchemes() {
        return getRules();
    }

    public static List<ColorScheme> all() {
        return getRules();
    }

    public static synchronized void save(List<ColorScheme> rules) {
        // Stored shape: {"rules": [scheme, ...]}, with each scheme written by toJson.
        JsonArray array = new JsonArray();
        for (ColorScheme rule : rules) {
            array.add(toJson(rule));
        }
        JsonObject json = new JsonObject();
        json.add(RULES_KEY, array);
        // Only the stat-specific key is replaced; the object, with every other key as getSettings
        // returned it, is handed back to setSettings.
        JsonObject topLevel = HudSettingsStore.getInstance().getSettings();
        topLevel.add(HudSettingsStore.STAT_SPECIFIC_COLOR_KEY, json);
        HudSettingsStore.getInstance().setSettings(topLevel);
        // Clearing the cache instead of keeping the argument makes the next getRules return what
        // was actually stored and read back.
        cachedRules = null;
    }

    /**
     * Same as save(List); Java picks the overload by the argument's static type.
     */
    public static void setRules(List<ColorScheme> rules) {
        save(rules);
    }

    public static void saveAll(List<ColorScheme> rules) {
        save(rules);
    }

    // ---- Default scheme -----------------------------------------------------------------------

    public static synchronized ColorScheme getDefaultRule() {
        if (cachedDefault == null) {
            cachedDefault = loadDefault();
        }
        return cachedDefault;
    }

    public static ColorScheme getDefaults() {
        return getDefaultRule();
    }

    public static ColorScheme getDefaultScheme() {
        return getDefaultRule();
    }

    public static ColorScheme getDefaultColorScheme() {
        return getDefaultRule();
    }

    public static ColorScheme getColorScheme() {
        return getDefaultRule();
    }

    /**
     * Replaces only DEFAULT_COLOR_KEY in the settings object.
     */
    public static synchronized void save(ColorScheme defaultScheme) {
        JsonObject topLevel = HudSettingsStore.getInstance().getSettings();
        topLevel.add(HudSettingsStore.DEFAULT_COLOR_KEY, toJson(defaultScheme));
        HudSettingsStore.getInstance().setSettings(topLevel);
        cachedDefault = null;
    }

    public static void setDefaultRule(ColorScheme defaultScheme) {
        save(defaultScheme);
    }

    /** The default scheme the program starts with, whatever the user saved. */
    public static ColorScheme originalDefaults() {
        // Reads no settings at all.
        return ColorRuleDefaults.initial();
    }

    /** Drops the cached schemes, so the next read takes them from the settings file again. */
    public static synchronized void reload() {
        cachedRules = null;
        cachedDefault = null;
    }

    // ---- Storage ------------------------------------------------------------------------------

    private static List<ColorScheme> loadRules() {
        JsonObject json = null;
        try {
            // Any exception while reading, such as the key holding something other than an object,
            // is logged and then handled like a missing key.
            json = HudSettingsStore.getInstance().getSettings().getAsJsonObject(HudSettingsStore.STAT_SPECIFIC_COLOR_KEY);
        } catch (Exception e) {
            Log.error("Can't read specific colour settings; using defaults", e);
        }
        if (json == null) {
            // Missing settings give an empty list, not null.
            return ColorRuleDefaults.getStatistics();
        }
        List<ColorScheme> rules = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray(RULES_KEY)) {
            rules.add(fromJson(element.getAsJsonObject()));
        }
        return ImmutableList.copyOf(rules);
    }

    private static ColorScheme loadDefault() {
        JsonObject json = null;
        try {
            json = HudSettingsStore.getInstance().getSettings().getAsJsonObject(HudSettingsStore.DEFAULT_COLOR_KEY);
        } catch (Exception e) {
            Log.error("Can't read default colour settings; using defaults", e);
        }
        return json == null ? ColorRuleDefaults.initial() : fromJson(json);
    }

    /**
     * Example output: {"statistic": "TIMES_PLAYED", "colorMarks": [{"color": hex text,
     * "threshold": 25.0}]}, the shape fromJson reads.
     */
    private static JsonObject toJson(ColorScheme scheme) {
        JsonArray marks = new JsonArray();
        for (ColorMark mark : scheme.getEntries()) {
            JsonObject markJson = new JsonObject();
            markJson.addProperty("color", ColorUtils.toHexString(mark.getColor()));
            markJson.addProperty("threshold", mark.getThreshold());
            marks.add(markJson);
        }
        JsonObject json = new JsonObject();
        json.addProperty("statistic", scheme.getStatistic().name());
        json.add("colorMarks", marks);
        return json;
    }

    private static ColorScheme fromJson(JsonObject json) {
        // The statistic is stored by its enum name, so valueOf throws for a name that no
        // HUDStatistic constant has.
        HUDStatistic statistic = HUDStatistic.valueOf(json.getAsJsonPrimitive("statistic").getAsString());
        List<ColorMark> marks = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("colorMarks")) {
            JsonObject mark = element.getAsJsonObject();
            // Color.decode must accept the text that ColorUtils.toHexString wrote; otherwise it
            // throws NumberFormatException.
            marks.add(new ColorMark(Color.decode(mark.get("color").getAsString()), mark.get("threshold").getAsDouble()));
        }
        return ColorScheme.of(statistic, marks);
    }
}
