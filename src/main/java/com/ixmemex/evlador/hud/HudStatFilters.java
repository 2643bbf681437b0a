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

/**
 * Loads and persists the HUD's stat filter in preferences as JSON, using
 * {@link FilterSet#toJson}/{@link FilterSet#fromJson}.
 */
public final class HudStatFilters {

    private static final String STAT_FILTER_KEY = "hudStatFilter";

    private HudStatFilters() {}

    /**
     * Returns the user's saved stat filter, falling back to a default that
     * leaves out the SharkScope Poker Sim network when no (or an
     * unparseable) value has been saved.
     */
    public static FilterSet loadStatFilter() {
        String json = Preferences.getString(UserDefaults.HUD_STAT_FILTER);
        // A blank value, which includes the "" written when saving null, gives the default filter.
        if (StringUtils.isBlank(json)) {
            return defaultStatFilter();
        }
        try {
            // This throws if the saved text is not a JSON object, which leads to the logged
            // fallback below.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            return FilterSet.fromJson(obj);
        } catch (Exception e) {
            Log.warning("Unable to parse HUD stat filter, falling back to default: " + e.getMessage());
            return defaultStatFilter();
        }
    }

    /**
     * Like {@link #loadStatFilter()} but returns an empty filter for
     * {@link PokerNetwork#SHARKSCOPE_POKER_SIM}.
     */
    public static FilterSet loadStatFilterFor(PokerNetwork network) {
        // The Poker Sim network gets no filtering; every other network uses the saved filter.
        if (network == PokerNetwork.SHARKSCOPE_POKER_SIM) {
            return FilterSet.empty();
        }
        return loadStatFilter();
    }

    public static void saveStatFilter(FilterSet filter) {
        // Saving null clears the stored value, so the next load returns the default network
        // filter, not an empty one.
        if (filter == null) {
            Preferences.setString(UserDefaults.HUD_STAT_FILTER, "");
            return;
        }
        JsonObject obj = filter.toJson(STAT_FILTER_KEY);
        Preferences.setString(UserDefaults.HUD_STAT_FILTER, obj.toString());
    }

    private static FilterSet defaultStatFilter() {
        // The default keeps hands from every network but the SharkScope Poker Sim network.
        return FilterSet.empty()
                .withFilter(new ExcludingPokerNetworkFilter(PokerNetwork.SHARKSCOPE_POKER_SIM));
    }

}
