/*
 * Fixes the inherited time-period filter to the WEEK period for the given value, under JSON key
 * "week", as a row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.TimePeriod;
import com.google.gson.JsonElement;

public class WeekFilter extends TimePeriodFilter {

    public WeekFilter(int value) {
        super(TimePeriod.WEEK, value);
    }

    @Override
    String jsonKey() {
        return "week";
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
