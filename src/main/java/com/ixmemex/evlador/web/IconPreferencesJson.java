package com.ixmemex.evlador.web;

import com.ixmemex.evlador.eval.ExpressionParser;
import com.ixmemex.evlador.eval.IconRule;
import com.ixmemex.evlador.eval.IconRuleStore;
import com.ixmemex.evlador.eval.IconStyle;
import com.ixmemex.evlador.eval.RuleIcon;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.GroupedTableSize;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Icon-rules preferences panel: builds the panel's JSON state (rule sets, icon catalogue,
 * styles, game types, table sizes and labels), validates posted rule lists and applies the
 * panel's action messages.
 */
final class IconPreferencesJson {

    /** Maximum number of rules a set may hold. */
    static final int MAX_RULES_PER_SET = 20;

    /**
     * Game-type dropdown order; gameType message indices refer to this list.
     */
    static final List<GameTypeFilter> GAME_TYPES = List.of(
        GameTypeFilter.allGameTypesFilter,
        GameTypeFilter.holdemFilter,
        GameTypeFilter.limitTexasHoldemFilter,
        GameTypeFilter.noLimitTexasHoldemFilter,
        GameTypeFilter.potLimitHoldemFilter,
        GameTypeFilter.omahaFilter,
        GameTypeFilter.noLimitOmahaFilter,
        GameTypeFilter.potLimitOmahaFilter);

    private IconPreferencesJson() {
    }

    /**
     * The Icon Rules panel state: current rule sets and their rules, the icon catalogue with
     * images per style, the display styles, the game-type and table-size choices, the rule cap
     * and the translated labels.
     */
    static JsonObject buildPreferencesJson() {
        JsonObject json = new JsonObject();
        JsonArray scopesJson = new JsonArray();
        var scopes = IconRuleStore.getInstance().getScopes();
        for (int i = 0; i < scopes.size(); i++) {
            JsonObject scopeJson = new JsonObject();
            // The "sets" array keeps the order returned by getScopes. The "set" index sent back by
            // the iconRules and iconSetRemove messages refers to this order.
            scopeJson.addProperty("label", scopes.get(i).toString());
            // The all-games scope is flagged non-removable, which matches the guard in the
            // iconSetRemove branch.
            scopeJson.addProperty("removable", !TableGroupFilter.all.equals(scopes.get(i)));
            JsonArray rulesJson = new JsonArray();
            for (var rule : IconRuleStore.getInstance().getRules(scopes.get(i))) {
                JsonObject ruleJson = new JsonObject();
                ruleJson.addProperty("expression", rule.getExpression());
                ruleJson.addProperty("icon", rule.getIcon().name());
                rulesJson.add(ruleJson);
            }
            scopeJson.add("rules", rulesJson);
            scopesJson.add(scopeJson);
        }
        json.add("sets", scopesJson);

        JsonArray iconsJson = new JsonArray();
        for (var icon : RuleIcon.values()) {
            JsonObject iconJson = new JsonObject();
            iconJson.addProperty("value", icon.name());
            iconJson.addProperty("label", icon.getLocalizedName());
            iconJson.addProperty("description", icon.getDescription());
            JsonArray imagesJson = new JsonArray(); // one per style that has an image
            for (var style : IconStyle.values()) {
                // A style with no image for this icon is skipped, so "images" may hold fewer
                // entries than there are styles, or none at all.
                String src = WebImages.imageDataUri(icon.imageName(style));
                if (src != null) {
                    JsonObject image = new JsonObject();
                    image.addProperty("style", style.name());
                    image.addProperty("src", src);
                    imagesJson.add(image);
                }
            }
            iconJson.add("images", imagesJson);
            iconsJson.add(iconJson);
        }
        json.add("icons", iconsJson);

        // Display style choices plus the currently applied style.
        JsonArray styles = new JsonArray();
        for (var style : IconStyle.values()) {
            styles.add(newLabeledValue(style.name(), style.label()));
        }
        json.add("styles", styles);
        json.addProperty("style", IconStyle.current().name());

        JsonArray gameTypes = new JsonArray(); // value is the index into GAME_TYPES
        for (int i = 0; i < GAME_TYPES.size(); i++) {
            gameTypes.add(newLabeledValue(String.valueOf(i), GAME_TYPES.get(i).toString()));
        }
        json.add("gameTypes", gameTypes);
        JsonArray tableSizes = new JsonArray(); // value is the enum name, parsed back by iconSetAdd
        for (var size : GroupedTableSize.values()) {
            tableSizes.add(newLabeledValue(size.name(), size.toString()));
        }
        json.add("tableSizes", tableSizes);
        json.addProperty("maxRules", MAX_RULES_PER_SET);

        JsonObject labels = new JsonObject();
        labels.addProperty("rulesFor", Translations.translate("preferences.hud.icons.rulesfor"));
        labels.addProperty("addSet", Translations.translate("preferences.hud.addiconruleset.title"));
        labels.addProperty("whenGameType", Translations.translate("sharkscopefilter.whengametypeis"));
        labels.addProperty("andTableSize", Translations.translate("sharkscopefilter.andtablesizeis"));
        labels.addProperty("add", Translations.translate("button.add"));
        labels.addProperty("remove", Translations.translate("button.remove"));
        labels.addProperty("up", Translations.translate("button.up"));
        labels.addProperty("down", Translations.translate("button.down"));
        labels.addProperty("restore", Translations.translate("preferences.hud.restoredefaults"));
        labels.addProperty("styleTitle", Translations.translate("hud.icons.style.title"));
        labels.addProperty("styleNote", Translations.translate("hud.icons.style.note"));
        labels.addProperty("inUse", Translations.translate("hudcolours.schemes.inuse"));
        json.add("labels", labels);
        return json;
    }

    private static JsonObject newLabeledValue(String value, String label) {
        JsonObject itemJson = new JsonObject();
        itemJson.addProperty("value", value);
        itemJson.addProperty("label", label);
        return itemJson;
    }

    /**
     * Validates a rules list: the per-set cap, the expression syntax check and the icon lookup.
     *
     * @return {@code null} when every rule is valid; otherwise
     *         {@code {status:"invalid", index, message}}, where {@code message} is empty when
     *         only the count cap is exceeded.
     */
    static JsonObject validateRules(JsonArray rulesJson) {
        // The count cap is checked before any expression is parsed. Its index is
        // MAX_RULES_PER_SET, the position of the first rule past the cap: with 21 rules posted,
        // index 20 names the 21st rule.
        if (rulesJson.size() > MAX_RULES_PER_SET) {
            JsonObject response = new JsonObject();
            response.addProperty("status", "invalid");
            response.addProperty("index", MAX_RULES_PER_SET);
            response.addProperty("message", "");
            return response;
        }
        for (int i = 0; i < rulesJson.size(); i++) {
            // A rule whose "expression" or "icon" field is missing, or an element that is not an
            // object, throws here rather than producing an "invalid" response.
            JsonObject ruleJson = rulesJson.get(i).getAsJsonObject();
            String message = ExpressionParser.checkSyntax(ruleJson.get("expression").getAsString());
            // An unknown icon name fails with the syntax message, which is empty when the
            // expression itself parsed. So an empty message alone does not tell the caller whether
            // the cap or the icon caused the failure. The first failing rule wins, and later rules
            // are not checked.
            if (!message.isEmpty() || findRuleIcon(ruleJson.get("icon").getAsString()) == null) {
                JsonObject response = new JsonObject();
                response.addProperty("status", "invalid");
                response.addProperty("index", i);
                response.addProperty("message", message);
                return response;
            }
        }
        return null;
    }

    /**
     * Applies one preference-panel action:
     * <ul>
     *   <li>{@code iconRules} — replaces the set's rule list with the posted rules, if valid.</li>
     *   <li>{@code iconSetAdd} — adds a set for the posted game type and table size unless it
     *       already exists.</li>
     *   <li>{@code iconSetRemove} — asks for confirmation, then removes the set; the all-games
     *       set is never removed.</li>
     *   <li>{@code iconRestore} — asks for confirmation, then resets the icon threshold and
     *       recent-hands preferences and restores the default rule sets.</li>
     *   <li>{@code iconStyle} — sets the icon display style.</li>
     * </ul>
     * After a change the HUD is updated.
     *
     * @return whether the action was handled (false for an unknown action name).
     */
    static boolean applyAction(String action, JsonObject params, Window dialogOwner) {
        var store = IconRuleStore.getInstance();
        // The scope list is read once before the switch, so the index bounds checks and lookups in
        // each branch all use this same list.
        var scopes = store.getScopes();
        switch (action) {
            case "iconRules" -> {
                int set = params.get("set").getAsInt();
                JsonArray rulesJson = params.getAsJsonArray("rules");
                // An out-of-range set index or any invalid rule leaves the stored rules untouched;
                // the action still counts as handled, so the HUD update below still runs.
                if (set < 0 || set >= scopes.size() || validateRules(rulesJson) != null) {
                    return true; // stale index or invalid rules: ignore
                }
                List<IconRule> rules = new ArrayList<>();
                for (JsonElement ruleElement : rulesJson) {
                    JsonObject ruleJson = ruleElement.getAsJsonObject();
                    // findRuleIcon cannot return null here because validateRules above already
                    // rejected any unknown icon name.
                    rules.add(new IconRule(ruleJson.get("expression").getAsString(),
                                            findRuleIcon(ruleJson.get("icon").getAsString())));
                }
                store.setRules(scopes.get(set), rules);
            }
            case "iconSetAdd" -> {
                int gameTypeIndex = params.get("gameType").getAsInt();
                GroupedTableSize tableSize = findTableSize(params.get("tableSize").getAsString());
                if (gameTypeIndex < 0 || gameTypeIndex >= GAME_TYPES.size() || tableSize == null) {
                    return true; // invalid input: ignore
                }
                TableGroupFilter scope = new TableGroupFilter(GAME_TYPES.get(gameTypeIndex), tableSize);
                // Adding a game type and table size pair that already exists is a no-op, so no
                // scope is ever listed twice. The HUD is still updated afterwards.
                if (!scopes.contains(scope)) {
                    store.addScope(scope);
                }
            }
            case "iconSetRemove" -> {
                int set = params.get("set").getAsInt();
                // The lower bound is set > 0, not set >= 0, so index 0 can never be removed even
                // if it is not the all-games scope. The equality check also protects the all-games
                // scope at any other index. Bounds are checked before the confirmation dialog, so
                // a stale index never prompts the user.
                if (set > 0 && set < scopes.size() && !TableGroupFilter.all.equals(scopes.get(set))
                        && confirmRemoveSet(dialogOwner)) {
                    store.removeScope(scopes.get(set));
                }
            }
            case "iconRestore" -> {
                if (confirmRestoreDefaults(dialogOwner)) {
                    // Reset the threshold and recent-hands preferences, then restore the default rule sets.
                    Preferences.setInt(UserDefaults.ICON_THRESHOLD, 25);
                    Preferences.setInt(UserDefaults.ICON_RECENT_HANDS,
                            (Integer) UserDefaults.ICON_RECENT_HANDS.getDefaultValue());
                    store.resetToDefaults();
                }
            }
            case "iconStyle" -> {
                // A value that matches no style name changes nothing, yet the HUD is still
                // updated.
                for (var style : IconStyle.values()) {
                    if (style.name().equals(params.get("value").getAsString())) {
                        Preferences.setString(UserDefaults.ICON_STYLE, style.name());
                    }
                }
            }
            default -> { return false; }
        }
        // This runs for every recognised action, including ones ignored as invalid or cancelled at
        // a dialog. Only unknown action names skip it.
        HudController.getInstance().update();
        return true;
    }

    /**
     * Name matching is exact and case-sensitive. Null or unknown names return null.
     */
    private static RuleIcon findRuleIcon(String name) {
        for (var icon : RuleIcon.values()) {
            if (icon.name().equals(name)) return icon;
        }
        return null;
    }

    /**
     * Name matching is exact and case-sensitive, mirroring the enum names sent in "tableSizes".
     * Unknown names return null.
     */
    private static GroupedTableSize findTableSize(String name) {
        for (var size : GroupedTableSize.values()) {
            if (size.name().equals(name)) return size;
        }
        return null;
    }

    private static boolean confirmRemoveSet(Window dialogOwner) {
        return MessageDialogs.confirmQuestion(dialogOwner,
                Translations.translate("preferences.hud.removeiconruleset.title"),
                Translations.translate("preferences.hud.removeiconruleset.description"),
                Translations.translate("button.remove"), Translations.translate("button.cancel"));
    }

    private static boolean confirmRestoreDefaults(Window dialogOwner) {
        return MessageDialogs.confirmQuestion(dialogOwner,
                Translations.translate("restoredefaults.mainmessage"),
                Translations.translate("preferences.hud.icons.restoredefaults.submessage"),
                Translations.translate("button.restore"), Translations.translate("button.cancel"));
    }
}
