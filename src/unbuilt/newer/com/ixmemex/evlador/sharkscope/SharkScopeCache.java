/*
 * Caches SharkScope player query responses in the shared CacheTable, keyed by the PlayerFilter's
 * toString, so two filters with the same text share one entry.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.database.cache.CacheTable;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.logger.Log;

public class SharkScopeCache {
   private final long cacheDurationMillis;

   public SharkScopeCache() {
      int cacheDurationHours = Preferences.getInt(UserDefaults.SHARKSCOPE_CACHE_DURATION_HOURS);
      Log.info("Caching SharkScope info for " + cacheDurationHours + " " + (cacheDurationHours == 1 ? "hour" : "hours"));
      // The 60L factors make the product a long, so 24 hours gives 86,400,000 ms without int
      // overflow; find passes this value as the maximum entry age.
      this.cacheDurationMillis = cacheDurationHours * 60L * 60L * 1000L;
   }

   public void clear() {
      CacheTable.getInstance().clear();
   }

   public void store(PlayerFilter playerFilter, SharkScopePlayerQueryResponse result) {
      CacheTable.getInstance().put(playerFilter.toString(), result);
   }

   public SharkScopePlayerQueryResponse find(PlayerFilter playerFilter) {
      return (SharkScopePlayerQueryResponse) CacheTable.getInstance().get(playerFilter.toString(), cacheDurationMillis);
   }
}
