/*
 * Stores the list of filter settings as JSON in a preference string and resolves a table size and
 * game type to a saved filter name and its description. loadFilters returns a single default
 * filter (all table sizes, all game types, no name) when the preference is blank or cannot be
 * parsed. saveFilters writes the keys that parseFilters reads. lookupFilterName chains
 * findFilterName, which reloads the preference on every call and takes the first matching filter,
 * with translateFilterName, which asks SharkScopeService for the description.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.GroupedTableSize;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class SharkScopeFilters {

    /**
     * Has a null name, so a lookup that matches only this filter returns null.
     */
    private static final SharkScopeFilterSettings DEFAULT_FILTER = new SharkScopeFilterSettings(null, GroupedTableSize.ALL, GameTypeFilter.ALL_GAME_TYPES);

    public static List<SharkScopeFilterSettings> loadFilters() {
        String filtersString = Preferences.getString(UserDefaults.SHARKSCOPE_SAVED_FILTERS);
        if (StringUtils.isBlank(filtersString)) {
            return ImmutableList.of(DEFAULT_FILTER);
        } else {
            return parseFilters(filtersString);
        }
    }

    @NotNull
    private static List<SharkScopeFilterSettings> parseFilters(String filtersString) {
        // Any exception, including one from a single malformed entry, discards every entry and
        // returns the default filter. A missing "filters" key also lands here, because iterating
        // the null array throws. An empty "filters" array gives an empty list, not the default.
        try {
            JsonElement json = JsonParser.parseString(filtersString);
            List<SharkScopeFilterSettings> result = new ArrayList<>();
            for (JsonElement e : json.getAsJsonObject().getAsJsonArray("filters")) {
                JsonObject o = e.getAsJsonObject();
                GroupedTableSize tableSize = parseTableSize(o.getAsJsonPrimitive("filterTableSize"));
                GameTypeFilter gameTypes = parseGameTypeSet(o.getAsJsonArray("gameTypeSet"));
                String name = null;
                // The name is optional. saveFilters drops the key for a null name, since org.json
                // removes a key put with a null value, so a null name reloads as null.
                if (o.has("sharkScopeSavedFilter")) {
                    name = o.getAsJsonPrimitive("sharkScopeSavedFilter").getAsString();
                }
                result.add(new SharkScopeFilterSettings(name, tableSize, gameTypes));
            }
            return result;
        } catch (Exception e) {
            return ImmutableList.of(DEFAULT_FILTER);
        }
    }

    /**
     * Expects an array of integer ids. A non-integer element throws, and parseFilters catches it.
     */
    private static GameTypeFilter parseGameTypeSet(JsonArray array) {
        int[] ints = new int[array.size()];
        int i = 0;
        for (JsonElement element : array) {
            ints[i++] = element.getAsInt();
        }
        return GameTypeFilter.fromIds(ints);
    }

    @NotNull
    private static GroupedTableSize parseTableSize(JsonPrimitive json) {
        // valueOf throws IllegalArgumentException for an unknown name; parseFilters catches it and
        // falls back to the default filter.
        return GroupedTableSize.valueOf(json.getAsString());
    }

    /**
     * Writes {"filters": [...]}, and each entry holds filterTableSize as the enum name, so valueOf
     * can read it back.
     */
    public static void saveFilters(List<SharkScopeFilterSettings> tableSizes) {
        JSONArray filters = new JSONArray();
        for (SharkScopeFilterSettings sizeMode : tableSizes) {
            JSONObject filterObj = new JSONObject();
            filterObj.put("filterTableSize", sizeMode.getTableSize().name());
            filterObj.put("gameTypeSet", sizeMode.getGameTypes().getIds());
            filterObj.put("sharkScopeSavedFilter", sizeMode.getSavedFilterName());
            filters.put(filterObj);
        }
        JSONObject finalFiltersObj = new JSONObject();
        finalFiltersObj.put("filters", filters);
        Preferences.setString(UserDefaults.SHARKSCOPE_SAVED_FILTERS, finalFiltersObj.toString());
    }

    /**
     * List order matters because the first match wins. The result is null when nothing matches or
     * when the matching filter has no name.
     */
    private static String matchFilterName(List<SharkScopeFilterSettings> sharkScopeFilterSettings, TableSize tableSize, GameType gameType) {
        for (SharkScopeFilterSettings filterSettings : sharkScopeFilterSettings) {
            if (filterSettings.matches(tableSize, gameType)) {
                return filterSettings.getSavedFilterName();
            }
        }
        return null;
    }

    public static String lookupFilterName(TableSize tableSize, GameType gameType) {
        String filterName = findFilterName(tableSize, gameType);
        return translateFilterName(filterName);
    }

    /**
     * Reads and parses the preference on every call.
     */
    public static String findFilterName(TableSize tableSize, GameType gameType) {
        List<SharkScopeFilterSettings> sharkScopeFilterSettings = loadFilters();
        return matchFilterName(sharkScopeFilterSettings, tableSize, gameType);
    }

    /**
     * Returns null for a null name without touching the service.
     */
    public static String translateFilterName(String filterName) {
        if (filterName != null) {
            SharkScopeService sharkScopeService = SharkScopeService.getInstance();
            return sharkScopeService.findFilterDescription(filterName);
        }
        return null;
    }
}
