/*
 * Filter on one numbered year period: it passes TimePeriod.YEAR and the number to TimePeriodFilter
 * and uses the key "year".
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.gui.TimePeriod;
import com.google.gson.JsonElement;

public class YearFilter extends TimePeriodFilter {

  public YearFilter(int num) {
    super(TimePeriod.YEAR, num);
  }

  @Override
  String getKey() {
    return "year";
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
