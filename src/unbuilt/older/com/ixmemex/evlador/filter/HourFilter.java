/*
 * Builds a TimePeriodFilter for the gui package's TimePeriod.HOUR and the given amount under the
 * key "hour"; toJson returns null and isSingleValue reports true.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.gui.TimePeriod;
import com.google.gson.JsonElement;

public class HourFilter extends TimePeriodFilter {

    public HourFilter(int amount) {
        super(TimePeriod.HOUR, amount);
    }

    @Override
    String getKey() {
        return "hour";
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
