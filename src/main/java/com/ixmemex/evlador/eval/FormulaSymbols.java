/*
 * Base type of every expression token, with two static lookup tables built once at class load:
 * lower-cased statistic abbreviations mapped to statistics, and the set of all recognised symbols.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class FormulaSymbols {


    /**
     * If two statistics lower-case to the same abbreviation, the one later in values() order wins.
     */
    public static final Map<String, HUDStatistic> statisticsByAbbreviation = buildStatisticsMap();
    private static Map<String, HUDStatistic> buildStatisticsMap() {
        Map<String, HUDStatistic> map = new HashMap<>();
        for (HUDStatistic statistic : HUDStatistic.values()) {
            map.put(statistic.getAbbreviation().toLowerCase(Locale.ENGLISH), statistic);
        }
        return ImmutableMap.copyOf(map);
    }

    /**
     * Must stay declared after statisticsByAbbreviation, since static fields initialise in order
     * and buildSymbols reads that map.
     */
    public static final Set<String> symbols = buildSymbols();
    private static Set<String> buildSymbols() {
        final Set<String> set = new HashSet<>(statisticsByAbbreviation.keySet());
        for (RecentFormInput e : RecentFormInput.values()) {
            set.add(e.symbol());
        }
        return Set.copyOf(set);
    }

}
