package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.TimePeriod;
import com.google.gson.JsonElement;

/**
 * Builds a TimePeriodFilter for TimePeriod.MONTH and the given amount under the key "month";
 * toJson returns null and isRowFilter reports true.
 */
public class MonthFilter extends TimePeriodFilter {

    public MonthFilter(int amount) {
        super(TimePeriod.MONTH, amount);
    }

    @Override
    String getKey() {
        return "month";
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
