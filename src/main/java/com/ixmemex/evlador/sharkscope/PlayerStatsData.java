/*
 * Holds the metadata for statistics, network filters and currency symbols, and shields callers
 * from absent parts. The statistic and filter getters return empty collections in place of null,
 * and a statistic lookup returns null. Currency symbols fall back to a built-in table of six
 * currencies that is stored on first use.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Metadata on the available statistics, filters and currency symbols.
 */
public class PlayerStatsData {

    ImmutableMap<String, StatisticDefinition> statistics;
    private final ImmutableList<NetworkInfo> filters;
    private ImmutableMap<String, String> currencySymbols;

    public PlayerStatsData(ImmutableMap<String, StatisticDefinition> statistics, ImmutableList<NetworkInfo> filters, ImmutableMap<String, String> currencySymbols) {
        this.statistics = statistics;
        this.filters = filters;
        this.currencySymbols = currencySymbols;
    }

    public ImmutableMap<String, StatisticDefinition> getStatistics() {
        if (statistics == null) {
            // A fresh empty map is built on each call, and the null field itself is left
            // unchanged.
            return ImmutableMap.copyOf(new HashMap<String, StatisticDefinition>());
        }
        return statistics;
    }

    public ImmutableList<NetworkInfo> getFilters() {
        if (filters == null) {
            return ImmutableList.copyOf(new ArrayList<NetworkInfo>());
        }
        return filters;
    }

    public StatisticDefinition getStatistic(String statisticId) {
        if (statistics == null) {
            return null;
        }
        return statistics.get(statisticId);
    }

    public ImmutableMap<String, String> getCurrencySymbols() {
        // Storing the default map in the field means later calls return this same instance instead
        // of rebuilding it.
        if (currencySymbols == null) {
            Map<String, String> symbols = new HashMap<String, String>();
            symbols.put("USD", "$");
            symbols.put("EUR", "€");
            symbols.put("GBP", "£");
            symbols.put("SEK", "kr");
            symbols.put("CAD", "C$");
            symbols.put("AUD", "A$");
            currencySymbols = ImmutableMap.copyOf(symbols);
        }
        return currencySymbols;
    }
}
