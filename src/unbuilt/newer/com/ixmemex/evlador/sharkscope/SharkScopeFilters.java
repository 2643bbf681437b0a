/*
 * Loads, stores and applies the user's list of SharkScope filter rules, kept as JSON in
 * preferences. getSavedFilters reads the list, findFilter picks the first rule matching a table
 * size and game type, and encodeFilter asks SharkScopeController for that rule's filter text, so
 * getEncodedFilter chains all three. saveFilters writes the same filters, filterTableSize,
 * gameTypeSet and sharkScopeSavedFilter layout that parseFilters reads.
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
    * Fallback entry that matches every table size and game type but has no saved name, so matching
    * it gives a null filter.
    */
   private final static SharkScopeFilterSettings DEFAULT_FILTER = new SharkScopeFilterSettings(null, GroupedTableSize.ALL, GameTypeFilter.allGameTypesFilter);

   public static List<SharkScopeFilterSettings> getSavedFilters() {
      String json = Preferences.getString(UserDefaults.SHARKSCOPE_SAVED_FILTERS);
      // A blank or missing preference gives the single default filter.
      if (StringUtils.isBlank(json)) {
         return ImmutableList.of(DEFAULT_FILTER);
      }
      return parseFilters(json);
   }

   @NotNull
   private static List<SharkScopeFilterSettings> parseFilters(String json) {
      // Any failure, such as malformed JSON, a missing filters or gameTypeSet array, or an unknown
      // table size name, discards the whole list and returns the default filter rather than a
      // partial result.
      try {
         JsonElement input = JsonParser.parseString(json);
         List<SharkScopeFilterSettings> result = new ArrayList<>();
         for (JsonElement filterElement : input.getAsJsonObject().getAsJsonArray("filters")) {
            JsonObject filter = filterElement.getAsJsonObject();
            GroupedTableSize filterTableSize = parseTableSize(filter.getAsJsonPrimitive("filterTableSize"));
            GameTypeFilter gameTypeSet = parseGameTypeSet(filter.getAsJsonArray("gameTypeSet"));
            String sharkScopeSavedFilter;
            if (filter.has("sharkScopeSavedFilter")) {
               sharkScopeSavedFilter = filter.getAsJsonPrimitive("sharkScopeSavedFilter").getAsString();
            } else {
               sharkScopeSavedFilter = null;
            }
            result.add(new SharkScopeFilterSettings(sharkScopeSavedFilter, filterTableSize, gameTypeSet));
         }
         return result;
      }
      catch (Exception e) {
         return ImmutableList.of(DEFAULT_FILTER);
      }
   }

   private static GameTypeFilter parseGameTypeSet(JsonArray gameTypeSet) {
      // Ids are copied in array order; a non-numeric element throws here and ends in the default
      // list.
      int[] gameTypeIds = new int[gameTypeSet.size()];
      int counter = 0;
      for (JsonElement gameType : gameTypeSet) {
         gameTypeIds[counter] = gameType.getAsInt();
         counter++;
      }
      return GameTypeFilter.fromIds(gameTypeIds);
   }

   @NotNull
   private static GroupedTableSize parseTableSize(JsonPrimitive filterTableSize) {
      // valueOf throws IllegalArgumentException for an unknown name, which parseFilters catches.
      return GroupedTableSize.valueOf(filterTableSize.getAsString());
   }

   public static void saveFilters(List<SharkScopeFilterSettings> filters) {
      JSONArray filtersJson = new JSONArray();
      for (SharkScopeFilterSettings f : filters) {
         JSONObject filterJson = new JSONObject();
         filterJson.put("filterTableSize", f.getTableSize().name());
         filterJson.put("gameTypeSet", f.getGameTypeSet().getGameTypeIds());
         String savedFilterName = f.getSavedFilterName();
         // org.json's put removes the key when given null, so an unnamed filter is saved without
         // sharkScopeSavedFilter and is read back as null.
         filterJson.put("sharkScopeSavedFilter", savedFilterName == null ? null : savedFilterName);
         filtersJson.put(filterJson);
      }
      JSONObject root = new JSONObject();
      root.put("filters", filtersJson);
      Preferences.setString(UserDefaults.SHARKSCOPE_SAVED_FILTERS, root.toString());
   }

   private static String findMatchingFilter(List<SharkScopeFilterSettings> filters, TableSize tableSize, GameType gameType) {
      // List order matters: the first matching rule wins, and it returns null if that rule has no
      // saved name, just as when nothing matches.
      for (SharkScopeFilterSettings filter : filters) {
         if (filter.matches(tableSize, gameType)) {
            return filter.getSavedFilterName();
         }
      }
      return null;
   }

   public static String getEncodedFilter(TableSize tableSize, GameType gameType) {
      String sharkScopeSaveFilterName = SharkScopeFilters.findFilter(tableSize, gameType);
      return SharkScopeFilters.encodeFilter(sharkScopeSaveFilterName);
   }

   /**
    *
    * @param tableSize the table size
    * @param gameType the game type
    */
   public static String findFilter(TableSize tableSize, GameType gameType) {
      // Preferences are read and parsed again on every call.
      return findMatchingFilter(getSavedFilters(), tableSize, gameType);
   }

   // Looks up the encoded filter text for a saved SharkScope filter name.
   public static String encodeFilter(String sharkScopeSaveFilterName) {
      // A null name skips the controller and yields null.
      return sharkScopeSaveFilterName != null ? SharkScopeController.getInstance().getFilterText(sharkScopeSaveFilterName) : null;
   }
}
