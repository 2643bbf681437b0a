/*
 * Filter on one numbered week period: it passes TimePeriod.WEEK and the number to TimePeriodFilter
 * and uses the key "week".
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.gui.TimePeriod;
import com.google.gson.JsonElement;

public class WeekFilter extends TimePeriodFilter {

  public WeekFilter(int num) {
    super(TimePeriod.WEEK, num);
  }

  @Override
  String getKey() {
    return "week";
  }

  @Override
  JsonElement toJson() {
    return null;
  }

  @Override
  public boolean isSingleValue() {
    return true;
  }
}
