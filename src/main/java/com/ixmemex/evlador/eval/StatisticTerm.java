/*
 * A Term that wraps one HUDStatistic. Its text form is the abbreviation as given, without the
 * lowercasing that Term's index applies.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.hud.HUDStatistic;

public class StatisticTerm extends Term {

  private final HUDStatistic statistic;

  public StatisticTerm(HUDStatistic statistic) {
    this.statistic = statistic;
  }

  public HUDStatistic getStatistic() {
    return statistic;
  }

  @Override
  public String toString() {
    return statistic.getAbbreviation();
  }

}
