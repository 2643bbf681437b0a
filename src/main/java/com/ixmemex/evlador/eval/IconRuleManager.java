/*
 * Holds the icon rule sets, each a list of IconRule keyed by a GameFilter, in one process-wide
 * instance and mirrors them to the ICON_RULES preference as JSON. The private constructor loads
 * them once: legacy single-set data is migrated first, then the stored JSON is parsed, and any
 * failure falls back to the built-in sets. Each mutating method changes the in-memory map and then
 * calls save, which rewrites the whole JSON text. findRuleSetFor picks the key for a game type and
 * table size, and getRules returns a copy of that key's list.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.gui.GameFilter;
import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.GroupedTableSize;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.common.collect.Lists;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jetbrains.annotations.NotNull;

public class IconRuleManager {

    public static final int DEFAULT_MIN_SAMPLE = 25;
    public static final int DEFAULT_MAX_SAMPLE = 200;

    /**
     * Built-in set stored under GameFilter.ALL_TABLES, and the starting list for every set created
     * by addRuleSet.
     */
    private static final ArrayList<IconRule> DEFAULT_RULES = Lists.newArrayList(
            new IconRule("VPiP < 15", RuleIcon.ROCK),
            new IconRule("VPiP > 50", RuleIcon.WHALE),
            new IconRule("VPiP > 40", RuleIcon.FISH),
            new IconRule("VPiP > 25 and Agg <= 50", RuleIcon.CALLING_STATION),
            new IconRule("VPiP > 25 and Agg > 50", RuleIcon.GAMBLER),
            new IconRule("PFR > 20 and 3B > 10", RuleIcon.MANIAC),
            new IconRule("3B >= 5 and 3B < 10 and  VPiP > 15 and VPiP < 25 and PFR > 10 and PFR < 25 and Agg > 50", RuleIcon.EAGLE),
            new IconRule("3B < 5 and VPiP > 15 and VPiP < 25 and PFR >= 10 and PFR < 25", RuleIcon.BOOK)
    );
    /**
     * Built-in set stored under the ALL_HOLDEM/TWO key, both by loadDefaults and by the legacy
     * migration.
     */
    private static final ArrayList<IconRule> DEFAULT_HEADS_UP_RULES = Lists.newArrayList(
            new IconRule("VPiP < 30", RuleIcon.ROCK),
            new IconRule("VPiP > 80", RuleIcon.WHALE),
            new IconRule("VPiP > 60", RuleIcon.FISH),
            new IconRule("VPiP > 50 and Agg <= 50", RuleIcon.CALLING_STATION),
            new IconRule("PFR > 50 and 3B > 20", RuleIcon.MANIAC)
    );

    private static final IconRuleManager INSTANCE = new IconRuleManager();

    /**
     * Insertion order fixes both the order of saved entries and the order in which findRuleSetFor
     * scans keys.
     */
    final private Map<GameFilter, List<IconRule>> ruleSets = new LinkedHashMap<>();

    private IconRuleManager() {
        // Any exception from load switches to the in-memory defaults without saving, so the stored
        // text stays as it was until the next change. Examples are bad JSON, an unknown table size
        // or icon name, or a non-integer game type id.
        try {
            load();
        } catch (Exception e) {
            Log.warning("Can't load icon rules; using defaults", e);
            loadDefaults();
        }
    }

    public static IconRule createDefaultRule() {
        return new IconRule("VPiP >= 0", RuleIcon.QUESTION_MARK);
    }

    // Prefers rule sets that specify both game types and table size, then those that specify exactly one
    @NotNull
    public static GameFilter findRuleSetFor(GameType gameType, TableSize tableSize) {
        // Scans a snapshot of the keys in insertion order, so within each pass the first matching
        // key wins.
        List<GameFilter> ruleSetKeys = getInstance().getRuleSetKeys();
        for (GameFilter ruleSetKey : ruleSetKeys) {
            boolean specifiesGameTypes = !ruleSetKey.getGameTypes().equals(GameTypeFilter.ALL_GAME_TYPES);
            boolean specifiesTableSize = !ruleSetKey.getTableSize().equals(GroupedTableSize.ALL);
            // First pass: only keys that narrow both the game types and the table size, such as
            // ALL_HOLDEM with TWO.
            if (specifiesGameTypes && specifiesTableSize && ruleSetKey.matches(tableSize, gameType)) {
                return ruleSetKey;
            }
        }
        for (GameFilter ruleSetKey : ruleSetKeys) {
            boolean specifiesGameTypes = !ruleSetKey.getGameTypes().equals(GameTypeFilter.ALL_GAME_TYPES);
            boolean specifiesTableSize = !ruleSetKey.getTableSize().equals(GroupedTableSize.ALL);
            // Second pass: != acts as exclusive or, so only keys narrowing exactly one dimension
            // count. A key with all game types and table size TWO gives false != true and is
            // checked here.
            if (specifiesGameTypes != specifiesTableSize && ruleSetKey.matches(tableSize, gameType)) {
                return ruleSetKey;
            }
        }
        // Keys that narrow neither dimension are never returned by the loops. The result is
        // ALL_TABLES even when no set is stored under it, in which case getRules yields an empty
        // list.
        return GameFilter.ALL_TABLES;
    }

    private void loadDefaults() {
        // The static lists themselves are stored here, while addRuleSet and setRules store copies.
        // getRules still hands out copies.
        ruleSets.put(GameFilter.ALL_TABLES, DEFAULT_RULES);
        ruleSets.put(new GameFilter(GameTypeFilter.ALL_HOLDEM, GroupedTableSize.TWO), DEFAULT_HEADS_UP_RULES);
    }

    public static IconRuleManager getInstance() {
        return INSTANCE;
    }

    public List<GameFilter> getRuleSetKeys() {
        return new ArrayList<>(ruleSets.keySet());
    }

    private static GameTypeFilter parseGameTypeSet(JSONArray array) {
        int[] gameTypeIds = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // Each element must be an Integer; any other JSON value throws ClassCastException,
            // which the constructor catches.
            int id = (Integer) array.get(i);
            gameTypeIds[i] = id;
        }
        return GameTypeFilter.fromIds(gameTypeIds);
    }

    public void addRuleSet(GameFilter key) {
        // Replaces any set already under an equal key and saves at once.
        ruleSets.put(key, new ArrayList<>(DEFAULT_RULES));
        save();
    }

    public void removeRuleSet(GameFilter key) {
        ruleSets.remove(key);
        save();
    }

    public List<IconRule> getRules(GameFilter key) {
        // A key with no rule set yields an empty list.
        return new ArrayList<>(ruleSets.getOrDefault(key, List.of()));
    }

    public void setRules(GameFilter key, List<IconRule> rules) {
        // Copying detaches the stored set from the caller's list, so later edits to that list are
        // neither stored nor saved.
        ruleSets.put(key, new ArrayList<>(rules));
        save();
    }

    public void resetToDefaults() {
        // Clearing first drops user-added keys; loadDefaults alone would only overwrite the two
        // default keys.
        ruleSets.clear();
        loadDefaults();
        save();
    }

    private void save() {
        // Builds an object whose iconRules array holds one object per set, in map order. Each has
        // tableSize as the enum name, gameTypeSet as the ids and rules as expression/icon pairs,
        // which is the exact shape load reads back.
        JSONArray json = new JSONArray();
        for (Map.Entry<GameFilter, List<IconRule>> e : ruleSets.entrySet()) {
            GameFilter key = e.getKey();
            List<IconRule> rules = e.getValue();

            JSONObject jsonRuleSet = new JSONObject();

            jsonRuleSet.put("tableSize", key.getTableSize().name());
            jsonRuleSet.put("gameTypeSet", key.getGameTypes().getIds());

            JSONArray jsonRules = new JSONArray();
            Iterator<IconRule> iter = rules.iterator();
            while (iter.hasNext()) {
                IconRule rule = iter.next();
                jsonRules.put(ruleToJson(rule));
            }
            jsonRuleSet.put("rules", jsonRules);
            json.put(jsonRuleSet);
        }

        JSONObject tmp = new JSONObject();
        tmp.put("iconRules", json);
        String text = tmp.toString();
        Preferences.setString(UserDefaults.ICON_RULES, text);
    }

    private void load() {
        // Runs first because a migration saves into ICON_RULES, which the read below then picks
        // up.
        upgradeLegacyPreferences();

        String jsonText = Preferences.getString(UserDefaults.ICON_RULES);
        if (jsonText == null) {
            loadDefaults();
            return;
        }

        JSONObject tmp = new JSONObject(jsonText);
        JSONArray json = tmp.getJSONArray("iconRules");

        // Parses into a separate map and swaps it in only after every entry succeeds, so a parse
        // error leaves ruleSets untouched. An entry whose key equals an earlier one replaces it.
        Map<GameFilter, List<IconRule>> map = new LinkedHashMap<>();
        for (int i = 0, n = json.length(); i < n; i++) {
            JSONObject jsonRuleSet = json.getJSONObject(i);
            GroupedTableSize tableSize = GroupedTableSize.valueOf(jsonRuleSet.getString("tableSize"));
            GameTypeFilter gameTypeSet = parseGameTypeSet(jsonRuleSet.getJSONArray("gameTypeSet"));
            List<IconRule> rules = parseRules(jsonRuleSet.getJSONArray("rules"));
            map.put(new GameFilter(gameTypeSet, tableSize), rules);
        }

        ruleSets.clear();
        ruleSets.putAll(map);
    }

    // Migrates rules stored under the old single-rule-set preference key
    private void upgradeLegacyPreferences() {
        // Old format is one object with a rules array, which becomes the all-tables set, with the
        // heads-up defaults added beside it.
        String key = "playerIconRuleKey-default";
        String value = Preferences.getInstance().getPreferences().get(key, null);
        if (value == null) {
            return;
        }

        Log.info("Upgrading player icon rules definitions");

        JSONObject tmp = new JSONObject(value);
        JSONArray jsonRules = tmp.getJSONArray("rules");
        List<IconRule> rules = parseRules(jsonRules);
        ruleSets.put(GameFilter.ALL_TABLES, rules);
        ruleSets.put(new GameFilter(GameTypeFilter.ALL_HOLDEM, GroupedTableSize.TWO), DEFAULT_HEADS_UP_RULES);
        // Saving before removing the old key means that a throwing save keeps the key, so the
        // migration runs again the next time the instance is built.
        save();
        Preferences.getInstance().getPreferences().remove(key);
    }

    @NotNull
    private List<IconRule> parseRules(JSONArray jsonRules) {
        List<IconRule> rules = new ArrayList<>();
        for (int i = 0; i < jsonRules.length(); i++) {
            JSONObject jsonRule = jsonRules.getJSONObject(i);
            // A missing expression or icon key throws JSONException, and an icon naming no
            // RuleIcon constant throws IllegalArgumentException.
            String expression = jsonRule.getString("expression");
            String icon = jsonRule.getString("icon");

            IconRule rule = new IconRule(expression, RuleIcon.valueOf(icon));
            rules.add(rule);
        }
        return rules;
    }

    private JSONObject ruleToJson(IconRule rule) {
        JSONObject o = new JSONObject();
        o.put("expression", rule.getExpression());
        // Stores the constant name, which parseRules turns back with valueOf. Renaming a RuleIcon
        // constant therefore makes stored rules using it fail to load.
        o.put("icon", rule.getIcon().name());
        return o;
    }

    public void clear() {
        // Empties only the in-memory sets; preferences change only when a later call saves.
        ruleSets.clear();
    }
}
