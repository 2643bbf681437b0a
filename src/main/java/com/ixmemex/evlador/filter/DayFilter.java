/*
 * Fixes the inherited time-period filter to the DAY period for the given value, under JSON key
 * "day", as a row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.TimePeriod;
import com.google.gson.JsonElement;

public class DayFilter extends TimePeriodFilter {

    public DayFilter(int value) {
        super(TimePeriod.DAY, value);
    }

    @Override
    String jsonKey() {
        return "day";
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
