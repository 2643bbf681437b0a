/*
 * Base type for expression terms. It holds a shared immutable index from each HUDStatistic's
 * lowercased abbreviation to the statistic, built once at class load.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class Term {

  public static final Map<String, HUDStatistic> statisticsByAbbreviation = buildStatisticIndex();

  private static Map<String, HUDStatistic> buildStatisticIndex() {
    Map<String, HUDStatistic> temp = new HashMap<>();
    for (HUDStatistic statistic : HUDStatistic.values()) {
      // Abbreviations that lowercase alike collide, and the later one in values() order wins.
      temp.put(statistic.getAbbreviation().toLowerCase(Locale.ENGLISH), statistic);
    }
    return ImmutableMap.copyOf(temp);
  }
}
