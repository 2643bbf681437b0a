package com.ixmemex.evlador.web;

import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.preferences.ColorRuleDefaults;
import com.ixmemex.evlador.preferences.ColorRuleStore;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * The actions of the HUD Colours page: the per-statistic thresholds, whole schemes, the
 * adding and removing of rules, and restoring the defaults.
 */
final class HudColourActions {

    /** How far apart successive automatic thresholds are placed. */
    static final double colourStep = 10.0;

    private HudColourActions() {
    }

    /**
     * Handles an action on the colours page.
     *
     * @return true when the action was one of the colour actions handled here, and false
     *         when it belongs to another group — so the caller can pass it on
     */
    static boolean handleAction(String type, JsonObject message, Window owner) {
        // Every handled case falls through to the HUD update below; only the default case skips
        // it.
        switch (type) {
            case "colourThreshold" -> {
                double position;
                try {
                    position = Double.parseDouble(message.get("value").getAsString().trim());
                } catch (NumberFormatException e) {
                    // Text that is not a number is ignored, yet still counts as handled so it goes
                    // to no other handler.
                    return true;
                }
                int index = message.get("index").getAsInt();
                updateRules(message.get("statistic").getAsString(), thresholds -> setThreshold(thresholds, index, position));
            }
            case "colourMarkAdd" -> updateRules(message.get("statistic").getAsString(), HudColourActions::addThreshold);
            case "colourMarkRemove" -> {
                int index = message.get("index").getAsInt();
                updateRules(message.get("statistic").getAsString(), thresholds -> removeThreshold(thresholds, index));
            }
            case "colourScheme" -> applyScheme(HudColourSchemes.Scheme.valueOf(message.get("value").getAsString()));
            case "colourRuleAdd" -> addColourRule(HUDStatistic.valueOf(message.get("value").getAsString()));
            case "colourRuleRemove" -> {
                String key = message.get("statistic").getAsString();
                List<ColorScheme> rules = new ArrayList<>(ColorRuleStore.getRules());
                // Removes every rule whose abbreviation matches, so duplicates go too.
                rules.removeIf(r -> r.getStatistic().getAbbreviation().equals(key));
                ColorRuleStore.save(rules);
            }
            case "colourDefaultStatistic" -> {
                HUDStatistic statistic = HUDStatistic.valueOf(message.get("value").getAsString());
                // Statistics without a visible scale are left as they are.
                if (HudStatisticLists.isScaleVisible(statistic)) {
                    ColorRuleStore.save(ColorRuleStore.getDefaults().withStatistic(statistic));
                }
            }
            case "restoreColours" -> {
                if (MessageDialogs.confirmQuestion(owner,
                        Translations.translate("restoredefaults.mainmessage"),
                        Translations.translate("restoredefaults.submessage"),
                        Translations.translate("button.restore"),
                        Translations.translate("button.cancel"))) {
                    resetColours();
                }
            }
            default -> {
                return false;
            }
        }
        HudController.getInstance().update();
        return true;
    }

    /** Restores the default colour rules and the default colour threshold. */
    static void resetColours() {
        // Saves both default stores, then the colour threshold preference from its own default
        // value.
        ColorRuleStore.save(ColorRuleStore.originalDefaults());
        ColorRuleStore.save(ColorRuleDefaults.initial());
        Preferences.setInt(
                UserDefaults.COLOR_THRESHOLD,
                (Integer) UserDefaults.COLOR_THRESHOLD.getDefaultValue());
    }

    /** Recolours the defaults and every rule with the colours of a named scheme. */
    static void applyScheme(HudColourSchemes.Scheme scheme) {
        ColorScheme defaults = ColorRuleStore.getDefaults();
        ColorRuleStore.save(defaults.withEntries(HudColourSchemes.recolour(defaults.getEntries(), scheme)));

        List<ColorScheme> rules = new ArrayList<>();
        for (ColorScheme rule : ColorRuleStore.getRules()) {
            rules.add(rule.withEntries(HudColourSchemes.recolour(rule.getEntries(), scheme)));
        }
        ColorRuleStore.save(rules);
    }

    /** The named schemes and whichever is already in use, for the page to offer and to mark. */
    static JsonObject schemesJson() {
        JsonObject json = new JsonObject();

        JsonArray list = new JsonArray();
        for (HudColourSchemes.Scheme scheme : HudColourSchemes.Scheme.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", scheme.name());
            entry.addProperty("label", scheme.label());
            JsonArray colours = new JsonArray();
            for (Color colour : scheme.colours()) {
                // The mask drops the alpha byte to give six hex digits, e.g. opaque red 0xFFFF0000
                // becomes "#ff0000".
                colours.add(String.format("#%06x", colour.getRGB() & 0xFFFFFF));
            }
            entry.add("colours", colours);
            list.add(entry);
        }
        json.add("list", list);

        List<List<ColorMark>> allRules = new ArrayList<>();
        allRules.add(ColorRuleStore.getDefaults().getEntries());
        for (ColorScheme rule : ColorRuleStore.getRules()) {
            allRules.add(rule.getEntries());
        }
        HudColourSchemes.Scheme inUse = HudColourSchemes.detectScheme(allRules);
        // No matching scheme is sent as the empty string, which matches no scheme id.
        json.addProperty("inUse", inUse == null ? "" : inUse.name());

        json.addProperty("title", Translations.translate("hudcolours.schemes.title"));
        json.addProperty("note", Translations.translate("hudcolours.schemes.note"));
        json.addProperty("inUseLabel", Translations.translate("hudcolours.schemes.inuse"));

        return json;
    }

    /** Gives a statistic its own rule, copied from the defaults, unless it already has one. */
    static void addColourRule(HUDStatistic statistic) {
        if (!HudStatisticLists.isScaleVisible(statistic)) {
            return;
        }

        List<ColorScheme> rules = new ArrayList<>(ColorRuleStore.getRules());
        // Compared by identity, which is safe for enum constants.
        boolean alreadyHasRule = rules.stream().anyMatch(r -> r.getStatistic() == statistic);
        if (alreadyHasRule) {
            return;
        }

        rules.add(ColorRuleStore.getDefaults().withStatistic(statistic));
        ColorRuleStore.save(rules);
    }

    /**
     * Applies an edit to the marks of the rule whose statistic abbreviation is the key, or to
     * the defaults when the key is empty.
     */
    static void updateRules(String key, UnaryOperator<List<ColorMark>> edit) {
        // The empty key stands for the defaults, which are stored apart from the per-statistic
        // rules.
        if (key.isEmpty()) {
            ColorScheme defaults = ColorRuleStore.getDefaults();
            ColorRuleStore.save(defaults.withEntries(edit.apply(defaults.getEntries())));
            return;
        }

        List<ColorScheme> rules = new ArrayList<>(ColorRuleStore.getRules());
        for (int i = 0; i < rules.size(); i++) {
            if (rules.get(i).getStatistic().getAbbreviation().equals(key)) {
                rules.set(i, rules.get(i).withEntries(edit.apply(rules.get(i).getEntries())));
            }
        }
        ColorRuleStore.save(rules);
    }

    /** Moves one threshold's position, and re-sorts so the thresholds stay in order. */
    static List<ColorMark> setThreshold(List<ColorMark> thresholds, int index, double position) {
        List<ColorMark> updated = new ArrayList<>(thresholds);
        // An index out of range changes nothing, but the list is still sorted.
        if (index >= 0 && index < updated.size()) {
            updated.set(index, updated.get(index).withThreshold(position));
        }
        // Sorting after the move keeps the marks in ascending order, so an index the page holds
        // can point to a different mark next time.
        updated.sort(Comparator.comparingDouble(ColorMark::getThreshold));
        return updated;
    }

    /** Adds a threshold one step above the last one. */
    static List<ColorMark> addThreshold(List<ColorMark> thresholds) {
        List<ColorMark> updated = new ArrayList<>(thresholds);
        // With no mark to copy there is no colour for a new one, so the empty list stays empty.
        if (updated.isEmpty()) {
            return updated;
        }

        ColorMark top = updated.get(updated.size() - 1);
        // The new mark copies the top mark at 10 above it, e.g. 30 gives 40.
        updated.add(top.withThreshold(top.getThreshold() + colourStep));

        return updated;
    }

    /** Removes a threshold, always keeping at least one. */
    static List<ColorMark> removeThreshold(List<ColorMark> thresholds, int index) {
        List<ColorMark> updated = new ArrayList<>(thresholds);
        // The last remaining mark is never removed, and an out-of-range index is ignored.
        if (updated.size() > 1 && index >= 0 && index < updated.size()) {
            updated.remove(index);
        }
        return updated;
    }
}
