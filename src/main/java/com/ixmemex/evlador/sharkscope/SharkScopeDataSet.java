/*
 * Holds player statistics keyed by name, a list of network rankings and string metadata, all set
 * once by the constructor and returned as given by the getters. Name lookups go through the
 * statistics map, and two pairs of accessors share one source: getNetworks returns the rankings
 * list and getDefinition delegates to getPlayerStat.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/**
 * Immutable result bundle of player statistics by name, network rankings and metadata.
 */
public class SharkScopeDataSet {
   final ImmutableMap<String, StatisticDefinition> playerStats;
   private final ImmutableList<NetworkInfo> rankings;
   private final ImmutableMap<String, String> metadata;

   public SharkScopeDataSet(ImmutableMap<String, StatisticDefinition> playerStats, ImmutableList<NetworkInfo> rankings, ImmutableMap<String, String> metadata) {
      this.playerStats = playerStats;
      this.rankings = rankings;
      this.metadata = metadata;
   }

   public ImmutableMap<String, StatisticDefinition> getPlayerStats() {
      return playerStats;
   }

   public ImmutableList<NetworkInfo> getRankings() {
      return rankings;
   }

   /**
    * Returns null when no statistic has that name.
    */
   public StatisticDefinition getPlayerStat(String name) {
      return playerStats.get(name);
   }

   public ImmutableList<NetworkInfo> getNetworks() {
      // Returns the same list instance as getRankings, so both views always agree.
      return rankings;
   }

   public StatisticDefinition getDefinition(String name) {
      // Shares getPlayerStat's null result for an unknown name.
      return getPlayerStat(name);
   }

   public ImmutableMap<String, String> getMetadata() {
      return metadata;
   }
}
