/*
 * Builds a TimePeriodFilter for the month period with the given month number, saved under the JSON
 * key "month" and marked as a row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.TimePeriod;
import com.google.gson.JsonElement;

public class MonthCriterion extends TimePeriodFilter {

    public MonthCriterion(int monthNumber) {
        super(TimePeriod.MONTH, monthNumber);
    }

    @Override
    String jsonKey() {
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
