/*
 * Stores the HUD stat filter as a JSON string in user preferences and reads it back. When nothing
 * is stored, or the stored text fails to parse, it returns a default filter that excludes one
 * network. The network-aware loader returns an empty filter for that same network and otherwise
 * delegates to the general loader. Saving null writes an empty string, which the loader treats as
 * blank, so the next load yields the default again.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.filter.ExcludingPokerNetworkFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import org.apache.commons.lang3.StringUtils;

public final class HudStatFilterStore {
    private static final String STAT_FILTER_KEY = "hudStatFilter";

    private HudStatFilterStore() {
    }

    public static FilterSet loadStatFilter() {
        String savedFilterJson = Preferences.getString(UserDefaults.HUD_STAT_FILTER);
        if (StringUtils.isBlank(savedFilterJson)) {
            return defaultStatFilter();
        }
        try {
            // Any exception here is caught below and turned into the default, so a corrupt
            // preference never stops loading. That includes malformed text and valid JSON that is
            // not an object, which getAsJsonObject rejects.
            return FilterSet.fromJson(JsonParser.parseString(savedFilterJson).getAsJsonObject());
        } catch (Exception e) {
            Log.warning("Unable to parse HUD stat filter, falling back to default: " + e.getMessage());
            return defaultStatFilter();
        }
    }

    public static FilterSet loadStatFilterForNetwork(PokerNetwork network) {
        // This network gets an empty filter rather than the stored or default one, since the
        // default excludes this same network.
        if (network == PokerNetwork.SHARKSCOPE_POKER_SIM) {
            return FilterSet.empty();
        }
        return loadStatFilter();
    }

    public static void saveStatFilter(FilterSet filterSet) {
        if (filterSet == null) {
            // The empty string counts as blank, so loadStatFilter then returns the default rather
            // than an empty filter.
            Preferences.setString(UserDefaults.HUD_STAT_FILTER, "");
            return;
        }
        JsonObject jsonObject = filterSet.toJson(STAT_FILTER_KEY);
        Preferences.setString(UserDefaults.HUD_STAT_FILTER, jsonObject.toString());
    }

    private static FilterSet defaultStatFilter() {
        return FilterSet.empty().withCriterion(new ExcludingPokerNetworkFilter(PokerNetwork.SHARKSCOPE_POKER_SIM));
    }
}
