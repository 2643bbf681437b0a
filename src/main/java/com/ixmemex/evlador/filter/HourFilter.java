/*
 * Builds an hourly TimePeriodFilter for the given number of hours; it has the JSON key "hour",
 * produces no JSON value, and counts as a row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.TimePeriod;
import com.google.gson.JsonElement;

public class HourFilter extends TimePeriodFilter {

    public HourFilter(int numberOfHours) {
        super(TimePeriod.HOUR, numberOfHours);
    }

    @Override
    String jsonKey() {
        return "hour";
    }

    @Override
    JsonElement toJson() {
        // no JSON form
        return null;
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }
}
