/*
 * Abstract base for filters that compare one period column to a fixed amount. The column name
 * comes from the TimePeriod, and the amount is the single bound parameter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.gui.TimePeriod;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public abstract class TimePeriodFilter extends Filter {

    public static final String NAME = "timePeriod";

    private final TimePeriod period;
    private final int amount;

    public TimePeriodFilter(TimePeriod period, int amount) {
        // A null period throws NullPointerException; the amount has no range check.
        this.period = Objects.requireNonNull(period);
        this.amount = amount;
    }

    @Override
    String getKey() {
        return NAME;
    }

    @Override
    JsonElement toJson() {
        return null;
    }

    @Override
    @NotNull
    String getSqlCondition() {
        // The column name is concatenated into the SQL text, while the amount goes through the
        // placeholder.
        return "f." + period.getDatabaseColumn() + " = ?";
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        return listOf(amount);
    }

    public Integer getAmount() {
        return amount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means two different subclasses with the same period and amount
        // are unequal.
        if (o == null || getClass() != o.getClass()) return false;

        TimePeriodFilter that = (TimePeriodFilter) o;

        if (amount != that.amount) return false;
        return period == that.period;
    }

    @Override
    public int hashCode() {
        int result = period.hashCode();
        result = 31 * result + amount;
        return result;
    }

    @Override
    public Object getValue() {
        return getAmount();
    }
}
