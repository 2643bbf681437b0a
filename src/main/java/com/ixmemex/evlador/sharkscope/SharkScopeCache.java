/*
 * Caches player query responses in the shared ObjectCache, keyed by the FilterKey's string form,
 * and passes a lifetime read once from Preferences to every lookup.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.database.ObjectCache;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.logger.Log;

public class SharkScopeCache {
    private final long durationMillis;

    public SharkScopeCache() {
        // get SharkScope cache time from Preferences
        final int hours = Preferences.getInt(UserDefaults.SHARKSCOPE_CACHE_DURATION_HOURS);
        Log.info("Caching SharkScope info for " + hours + " " + (hours == 1 ? "hour" : "hours"));
        // Long literals keep the product in long arithmetic; for example, 2 hours gives 7,200,000
        // ms.
        durationMillis = hours * 60L * 60L * 1000L;
    }

    public void clear() {
        ObjectCache.getInstance().clear();
    }

    public void put(FilterKey request, SharkScopePlayerQueryResponse response) {
        ObjectCache.getInstance().put(request.toString(), response);
    }

    public SharkScopePlayerQueryResponse get(FilterKey request) {
        return (SharkScopePlayerQueryResponse) ObjectCache.getInstance().get(request.toString(), durationMillis);
    }
}
