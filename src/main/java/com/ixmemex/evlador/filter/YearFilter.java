/*
 * Fixes the inherited time-period filter to the YEAR period for the given value, under JSON key
 * "year", as a row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.TimePeriod;
import com.google.gson.JsonElement;

public class YearFilter extends TimePeriodFilter {

    public YearFilter(int value) {
        super(TimePeriod.YEAR, value);
    }

    @Override
    String jsonKey() {
        return "year";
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
