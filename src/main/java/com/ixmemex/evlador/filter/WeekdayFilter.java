/*
 * Fixes the inherited time-period filter to the WEEKDAY period for the given value, under JSON key
 * "weekday", as a row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.TimePeriod;
import com.google.gson.JsonElement;

public class WeekdayFilter extends TimePeriodFilter {

    public WeekdayFilter(int value) {
        super(TimePeriod.WEEKDAY, value);
    }

    @Override
    String jsonKey() {
        return "weekday";
    }

    @Override
    JsonElement toJson() {
        return null;
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }
}
