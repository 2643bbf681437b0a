/*
 * Keeps the HUD's colour rules in the shared HudSettings JSON: a list of per-statistic rules under
 * "statSpecificColorSettings" and one default rule under "defaultColorSettings". Each getter
 * parses its JSON the first time it is called and caches the result; each save writes JSON back
 * through setSettings and clears that cache, so the next get parses the stored form again. When a
 * section is absent, or fetching it throws, the getters fall back to DefaultColorRules or to the
 * built-in default rule. The public methods that touch the caches are static synchronized, so they
 * share one class lock.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.color.ColorMark;
import com.ixmemex.evlador.color.ColorPalette;
import com.ixmemex.evlador.sharkscope.JsonUtils;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ColorUtils;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class ColorRuleSettings {

    /**
     * Key of the rule array inside the stat-specific object; parseRules and rulesToJson both use
     * it, so reading and writing stay in step.
     */
    private static final String rulesKey = "rules";
    /**
     * Computed once during class initialisation, so AppSettings.SHARKSCOPE_AUTHENTICATED is read
     * only at that moment and later changes do not affect it.
     */
    private static final StatisticSet builtinDefaultRule = createBuiltinDefaultRule();

    /**
     * Null means "not loaded yet"; saveRules resets it to null.
     */
    private static ImmutableList<StatisticSet> cachedRules = null;
    public static synchronized ImmutableList<StatisticSet> getRules() {
        if (cachedRules == null) {
            cachedRules = loadRules();
        }
        return cachedRules;
    }

    private static ImmutableList<StatisticSet> loadRules() {
        JsonObject rulesJson = null;
        try {
            // Only this fetch is guarded: a missing key gives null and a value that is not an
            // object throws and is logged, and both fall back to the defaults. Errors from
            // parseRules are outside the try and reach the caller of getRules.
            rulesJson = HudSettings.getInstance().getSettings().getAsJsonObject("statSpecificColorSettings");
        } catch (Exception e) {
            Log.error("Can't read specific colour settings; using defaults", e);
        }
        if (rulesJson == null) {
            return DefaultColorRules.getDefaultRules();
        } else {
            return parseRules(rulesJson);
        }
    }

    public static synchronized void saveRules(List<StatisticSet> rules) {
        JsonObject json = rulesToJson(rules);

        JsonObject topLevel = HudSettings.getInstance().getSettings();
        topLevel.add("statSpecificColorSettings", json);
        HudSettings.getInstance().setSettings(topLevel);

        // After this reset, the next getRules re-parses what was stored instead of returning the
        // caller's list.
        cachedRules = null;
    }

    private static StatisticSet cachedDefaultRule = null;

    public static synchronized void saveDefaultRule(StatisticSet rules) {
        JsonObject json = ruleToJson(rules);

        JsonObject topLevel = HudSettings.getInstance().getSettings();
        topLevel.add("defaultColorSettings", json);
        HudSettings.getInstance().setSettings(topLevel);

        // After this reset, the next getDefaultRule re-parses the stored rule.
        cachedDefaultRule = null;
    }

    public static synchronized StatisticSet getDefaultRule() {
        if (cachedDefaultRule == null) {
            cachedDefaultRule = loadDefaultRule();
        }
        return cachedDefaultRule;
    }

    private static StatisticSet loadDefaultRule() {
        JsonObject defaultRuleJson = null;
        try {
            defaultRuleJson = HudSettings.getInstance().getSettings().getAsJsonObject("defaultColorSettings");
        } catch (Exception e) {
            Log.error("Can't read specific colour settings; using defaults", e);
        }
        if (defaultRuleJson == null) {
            return getBuiltinDefaultRule();
        } else {
            return parseRule(defaultRuleJson);
        }
    }

    private static ImmutableList<StatisticSet> parseRules(JsonObject json) {
        List<StatisticSet> colorRules = new ArrayList<StatisticSet>();
        // json is already an object, so getAsJsonObject returns it unchanged.
        final JsonArray array = json.getAsJsonObject().getAsJsonArray(rulesKey);
        for (JsonElement element : array) {
            StatisticSet rule = parseRule(element);
            colorRules.add(rule);
        }
        return ImmutableList.copyOf(colorRules);
    }

    @NotNull
    private static StatisticSet parseRule(JsonElement element) {
        final JsonObject ruleJson = element.getAsJsonObject();
        // Looks the statistic up by the same constant name that ruleToJson writes with name().
        HUDStatistic statistic = HUDStatistic.valueOf(ruleJson.getAsJsonPrimitive("statistic").getAsString());
        List<ColorMark> marks = parseColorMarks(JsonUtils.asArray(ruleJson.getAsJsonArray("colorMarks")));
        return StatisticSet.of(statistic, marks);
    }

    @NotNull
    private static List<ColorMark> parseColorMarks(JsonArray colorMarksArray) {
        List<ColorMark> marks = new ArrayList<ColorMark>();
        for (JsonElement colorMarkObject : colorMarksArray) {
            JsonObject jsonObject = colorMarkObject.getAsJsonObject();
            // a mark stores its colour either as a decodable string or as a packed rgb int
            Color color;
            // colorMarksToJson always writes "color", so the "rgb" branch is only reached for
            // marks stored in another form.
            if (jsonObject.has("color")) {
                color = Color.decode(jsonObject.getAsJsonPrimitive("color").getAsString());
            } else {
                // new Color(int) takes red from bits 16-23, green from 8-15 and blue from 0-7, and
                // sets alpha to 255.
                color = new Color(jsonObject.getAsJsonPrimitive("rgb").getAsInt());
            }
            double threshold = jsonObject.getAsJsonPrimitive("threshold").getAsDouble();
            marks.add(new ColorMark(color, threshold));
        }
        return marks;
    }

    @NotNull
    private static JsonObject rulesToJson(List<StatisticSet> rules) {
        JsonArray array = new JsonArray();
        for (StatisticSet rule : rules) {
            final JsonObject ruleJson = ruleToJson(rule);
            array.add(ruleJson);
        }
        JsonObject object = new JsonObject();
        object.add(rulesKey, array);
        return object;
    }

    @NotNull
    private static JsonObject ruleToJson(StatisticSet rule) {
        JsonObject ruleJson = new JsonObject();
        ruleJson.addProperty("statistic", rule.getStatistic().name());
        ruleJson.add("colorMarks", colorMarksToJson(rule));
        return ruleJson;
    }

    private static JsonArray colorMarksToJson(StatisticSet rule) {
        final List<ColorMark> marks = rule.getStatistics();
        JsonArray colors = new JsonArray();
        for (ColorMark colorMark : marks) {
            JsonObject json = new JsonObject();
            json.addProperty("color", ColorUtils.toHexString(colorMark.getColor()));
            json.addProperty("threshold", Double.valueOf(colorMark.getThreshold()));
            colors.add(json);
        }
        return colors;
    }

    @NotNull
    private static StatisticSet createBuiltinDefaultRule() {
        // Chooses between two rules: SS_ABILITY with three marks when authenticated, otherwise
        // TIMES_PLAYED with only two marks, at 0 and 25.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            return StatisticSet.of(HUDStatistic.SS_ABILITY, new ColorMark(ColorPalette.SALMON, 0), new ColorMark(ColorPalette.YELLOW, 60), new ColorMark(ColorPalette.LIGHT_GREEN, 75));
        } else {
            return StatisticSet.of(HUDStatistic.TIMES_PLAYED, new ColorMark(ColorPalette.GRAY, 0), new ColorMark(ColorPalette.YELLOW, 25));
        }
    }

    public static StatisticSet getBuiltinDefaultRule() {
        return builtinDefaultRule;
    }
}
