/*
 * Filter on one numbered day period: it passes TimePeriod.DAY and the number to TimePeriodFilter
 * and uses the key "day".
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.gui.TimePeriod;
import com.google.gson.JsonElement;

public class DayFilter extends TimePeriodFilter {

  public DayFilter(int num) {
    super(TimePeriod.DAY, num);
  }

  @Override
  String getKey() {
    return "day";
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
