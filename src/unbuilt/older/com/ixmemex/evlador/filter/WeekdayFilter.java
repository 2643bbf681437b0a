/*
 * Filter on one numbered weekday period: it passes TimePeriod.WEEKDAY and the number to
 * TimePeriodFilter and uses the key "weekday".
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.gui.TimePeriod;
import com.google.gson.JsonElement;

public class WeekdayFilter extends TimePeriodFilter {
  public WeekdayFilter(int num) {
    super(TimePeriod.WEEKDAY, num);
  }

  @Override
  String getKey() {
    return "weekday";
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
