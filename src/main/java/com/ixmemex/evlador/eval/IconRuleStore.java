package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.GroupedTableSize;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.common.collect.Lists;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jetbrains.annotations.NotNull;

/**
 * Manages icon rules for multiple table scopes (combinations of
 * {@link GameTypeFilter} and {@link GroupedTableSize}) and stores them in the
 * preferences as JSON.
 *
 * <p>To get scope-appropriate rules at runtime, call
 * {@link #matchScope(GameType, TableSize)} combined with {@link #getRules(TableGroupFilter)}.
 */
public class IconRuleStore {

    /**
     * These are public bounds on a hand count that other code reads. Nothing in this class uses
     * them.
     */
    public static final int MIN_HANDS = 25;
    public static final int MAX_HANDS = 200;

    /**
     * Order matters if rules are checked in turn. WHALE (VPiP > 50) comes before FISH (VPiP > 40)
     * because a VPiP of 55 satisfies both.
     */
    private static final ArrayList<IconRule> DEFAULT_RULES = Lists.newArrayList(
            new IconRule("VPiP < 15",                                                                           RuleIcon.ROCK),
            new IconRule("VPiP > 50",                                                                           RuleIcon.WHALE),
            new IconRule("VPiP > 40",                                                                           RuleIcon.FISH),
            new IconRule("VPiP > 25 and Agg <= 50",                                                             RuleIcon.CALLING_STATION),
            new IconRule("VPiP > 25 and Agg > 50",                                                              RuleIcon.GAMBLER),
            new IconRule("PFR > 20 and 3B > 10",                                                                RuleIcon.MANIAC),
            new IconRule("3B >= 5 and 3B < 10 and  VPiP > 15 and VPiP < 25 and PFR > 10 and PFR < 25 and Agg > 50", RuleIcon.EAGLE),
            new IconRule("3B < 5 and VPiP > 15 and VPiP < 25 and PFR >= 10 and PFR < 25",                       RuleIcon.BOOK)
    );

    private static final ArrayList<IconRule> HEADS_UP_DEFAULT_RULES = Lists.newArrayList(
            new IconRule("VPiP < 30",                                                                           RuleIcon.ROCK),
            new IconRule("VPiP > 80",                                                                           RuleIcon.WHALE),
            new IconRule("VPiP > 60",                                                                           RuleIcon.FISH),
            new IconRule("VPiP > 50 and Agg <= 50",                                                             RuleIcon.CALLING_STATION),
            new IconRule("PFR > 50 and 3B > 20",                                                                RuleIcon.MANIAC)
    );


    /**
     * This rule matches any non-negative VPiP, so it catches players that no other rule matches. A
     * new instance is returned on every call.
     */
    public static IconRule fallbackRule() {
        return new IconRule("VPiP >= 0", RuleIcon.QUESTION_MARK);
    }

    /**
     * The most specific matching scope: first looks for a scope with an
     * explicit game-type AND table-size filter; if none matches, looks for a
     * scope with exactly one explicit filter. Falls back to
     * {@link TableGroupFilter#all}.
     */
    @NotNull
    public static TableGroupFilter matchScope(GameType gameType, TableSize tableSize) {
        // If no scope matches in either pass, the result is TableGroupFilter.all. The caller's
        // getRules for it yields an empty list when 'all' is not among the stored scopes.
        IconRuleStore store = getInstance();
        List<TableGroupFilter> scopes = store.getScopes();

        // First pass: scopes with an *explicit* game-type AND table-size filter.
        for (TableGroupFilter scope : scopes) {
            // A scope with both filters explicit takes priority. Among equals, the first in stored
            // order wins, which is LinkedHashMap insertion order.
            boolean hasExplicitGameType = !scope.getGameTypeFilter().equals(GameTypeFilter.allGameTypesFilter);
            boolean hasExplicitTable = !scope.getTableSizeGroup().equals(GroupedTableSize.ALL);
            if (hasExplicitGameType && hasExplicitTable && scope.matches(tableSize, gameType)) {
                return scope;
            }
        }

        // Second pass: scopes with either an explicit game-type OR an
        // explicit table-size filter (but not both).
        for (TableGroupFilter scope : scopes) {
            boolean hasExplicitGameType = !scope.getGameTypeFilter().equals(GameTypeFilter.allGameTypesFilter);
            boolean hasExplicitTable = !scope.getTableSizeGroup().equals(GroupedTableSize.ALL);
            // This skips both the 'all' scope and any fully explicit scopes, which were already
            // checked in the first pass.
            if (hasExplicitGameType == hasExplicitTable) {
                continue;
            }
            if (scope.matches(tableSize, gameType)) {
                return scope;
            }
        }

        return TableGroupFilter.all;
    }


    private final Map<TableGroupFilter, List<IconRule>> rulesByScope;

    /**
     * Any failure while loading, such as bad JSON or an unknown enum name, falls back to defaults.
     * This happens in memory only, so the stored preference is not overwritten until the next
     * save.
     */
    private IconRuleStore() {
        rulesByScope = new LinkedHashMap<>();
        try {
            load();
        }
        catch (Exception e) {
            Log.warning("Can't load icon rules; using defaults", e);
            loadDefaults();
        }
    }

    private void loadDefaults() {
        // The shared DEFAULT_RULES and HEADS_UP_DEFAULT_RULES lists go in directly, without
        // copies. addScope and setRules store copies instead.
        rulesByScope.put(TableGroupFilter.all, DEFAULT_RULES);
        rulesByScope.put(new TableGroupFilter(GameTypeFilter.holdemFilter, GroupedTableSize.TWO), HEADS_UP_DEFAULT_RULES);
    }

    public static IconRuleStore getInstance() {
        return INSTANCE;
    }

    public List<TableGroupFilter> getScopes() {
        return new ArrayList<>(rulesByScope.keySet());
    }

    private static GameTypeFilter parseGameTypeSet(JSONArray array) {
        int[] gameTypeIds = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // The cast assumes every element is an integer JSON number. Any other value throws,
            // and the constructor then falls back to defaults.
            gameTypeIds[i] = (int) array.get(i);
        }
        return GameTypeFilter.fromIds(gameTypeIds);
    }

    /** Add a new scope with default rules. */
    public void addScope(TableGroupFilter scope) {
        // If the scope already exists, its rules are replaced with defaults.
        rulesByScope.put(scope, new ArrayList<>(DEFAULT_RULES));
        save();
    }

    /** Remove a scope. */
    public void removeScope(TableGroupFilter scope) {
        rulesByScope.remove(scope);
        save();
    }

    /** Get a copy of the rules for the given scope. */
    public List<IconRule> getRules(TableGroupFilter scope) {
        // A scope that is not stored yields an empty list.
        return new ArrayList<>(rulesByScope.getOrDefault(scope, List.of()));
    }

    /** Set rules for the given scope and save. */
    public void setRules(TableGroupFilter scope, List<IconRule> rules) {
        rulesByScope.put(scope, new ArrayList<>(rules));
        save();
    }

    /** Reset all scopes back to factory defaults. */
    public void resetToDefaults() {
        // Clearing first drops any user-added scopes, leaving only the two default scopes.
        rulesByScope.clear();
        loadDefaults();
        save();
    }

    private void save() {
        JSONArray scopesArray = new JSONArray();
        for (Map.Entry<TableGroupFilter, List<IconRule>> entry : rulesByScope.entrySet()) {
            TableGroupFilter filter = entry.getKey();
            List<IconRule> rules = entry.getValue();

            JSONObject scope = new JSONObject();
            scope.put("tableSize", filter.getTableSizeGroup().name());

            // This writes the ids, which parseGameTypeSet reads back through
            // GameTypeFilter.fromIds. The two formats must stay in step.
            scope.put("gameTypeSet", filter.getGameTypeFilter().getGameTypeIds());
            JSONArray rulesArray = new JSONArray();
            for (IconRule rule : rules) {
                rulesArray.put(ruleToJson(rule));
            }
            scope.put("rules", rulesArray);

            scopesArray.put(scope);
        }

        JSONObject root = new JSONObject();
        root.put("iconRules", scopesArray);

        String jsonString = root.toString();
        Preferences.setString(UserDefaults.ICON_RULES, jsonString);
    }

    private void load() {
        // This runs before the new key is read. A legacy migration saves under the new key, and
        // that result is then reloaded below.
        upgradeLegacyRules();
        String jsonString = Preferences.getString(UserDefaults.ICON_RULES);
        // When nothing is stored, the defaults are used and nothing is written back.
        if (jsonString == null) {
            loadDefaults();
            return;
        }

        JSONObject root = new JSONObject(jsonString);
        JSONArray scopesArray = root.getJSONArray("iconRules");

        // Parsing into a separate map means a failure partway through leaves rulesByScope as it
        // was.
        Map<TableGroupFilter, List<IconRule>> loaded = new LinkedHashMap<>();
        for (int i = 0; i < scopesArray.length(); i++) {
            JSONObject scope = scopesArray.getJSONObject(i);
            GroupedTableSize tableSizeGroup = GroupedTableSize.valueOf(scope.getString("tableSize"));

            GameTypeFilter gameTypeFilter = parseGameTypeSet(scope.getJSONArray("gameTypeSet"));
            List<IconRule> rules = parseRules(scope.getJSONArray("rules"));

            TableGroupFilter filter = new TableGroupFilter(gameTypeFilter, tableSizeGroup);
            loaded.put(filter, rules);
        }
        // Parsing succeeded, so the current scopes are replaced entirely.
        rulesByScope.clear();
        rulesByScope.putAll(loaded);
    }

    private void upgradeLegacyRules() {
        String playerIconRuleKey = "playerIconRuleKey-default";
        String json = Preferences.getInstance().getPreferences().get(playerIconRuleKey, null);
        if (json == null) {
            return;
        }
        Log.info("Upgrading player icon rules definitions");
        JSONObject root = new JSONObject(json);
        List<IconRule> rules = parseRules(root.getJSONArray("rules"));
        rulesByScope.put(TableGroupFilter.all, rules);
        // The legacy format had only one rule list. The heads-up defaults are added alongside the
        // migrated rules.
        rulesByScope.put(new TableGroupFilter(GameTypeFilter.holdemFilter, GroupedTableSize.TWO), HEADS_UP_DEFAULT_RULES);
        save();
        // The legacy key is removed only after the new key is saved, so a failed save leaves it in
        // place for another attempt.
        Preferences.getInstance().getPreferences().remove(playerIconRuleKey);
    }

    /**
     * Parses rules stored as JSON objects with "expression" and "icon".
     */
    @NotNull
    private List<IconRule> parseRules(JSONArray rulesArray) {
        List<IconRule> rules = new ArrayList<>();
        for (int i = 0; i < rulesArray.length(); i++) {
            JSONObject rule = rulesArray.getJSONObject(i);
            String expression = rule.getString("expression");
            String iconName = rule.getString("icon");
            // valueOf throws on an unknown icon name, which makes the whole load fail and fall
            // back to defaults.
            RuleIcon icon = RuleIcon.valueOf(iconName);
            rules.add(new IconRule(expression, icon));
        }
        return rules;
    }

    private JSONObject ruleToJson(IconRule rule) {
        JSONObject obj = new JSONObject();
        obj.put("expression", rule.getExpression());
        obj.put("icon", rule.getIcon().name());
        return obj;
    }

    /** True if any stored rule has an unresolved statistic token. */
    public boolean hasUnresolvedStats() {
        try {
            List<IconRule> allRules = new ArrayList<>();
            // Copy to a temp list before iterating.
            List<List<IconRule>> snapshot = new ArrayList<>(rulesByScope.values());
            for (List<IconRule> rules : snapshot) {
                allRules.addAll(rules);
            }
            return containsUnresolved(allRules);
        }
        catch (ConcurrentModificationException e) {
            // Rules are being modified; conservatively assume there are unresolved stats.
            return true;
        }
    }

    /**
     * True if any statistic token in <code>rules</code> resolves to null.
     */
    public static boolean containsUnresolved(List<IconRule> rules) {
        for (IconRule rule : rules) {
            for (FormulaSymbols token : rule.getTokens()) {
                if (token instanceof StatisticToken s && s.getStatistic() == null && s.getRecentForm() == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The default rules followed by the heads-up default rules.
     */
    public static List<IconRule> allRules() {
        List<IconRule> all = new ArrayList<>(DEFAULT_RULES);
        all.addAll(HEADS_UP_DEFAULT_RULES);
        return all;
    }

    /** Reload rules from the preferences. */
    public void reload() {
        load();
    }

    /** Clear all rules. */
    public void clearScopes() {
        // This clears memory only, not the stored preference. It persists only if a later save
        // runs.
        rulesByScope.clear();
    }

    /**
     * Declared last so the rule lists above are built before the constructor may call
     * loadDefaults.
     */
    private static final IconRuleStore INSTANCE = new IconRuleStore();
}
