/*
 * Filters on the fast-fold flag. It binds the boolean to a single "f.iszoompoker=?" placeholder
 * and stores it in JSON as a bare boolean primitive that fromJson reads back. Equality, hashing
 * and toString depend only on that flag.
 */
package com.ixmemex.evlador.filter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class FastFoldFilter extends Filter {
    public static final String FILTER_KEY = "fastFold";
    private final boolean enabled;

    public FastFoldFilter(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Expects a primitive that Gson can read as a boolean, which is the form toJson writes.
     */
    static Filter<Boolean> fromJson(JsonElement element) {
        return new FastFoldFilter(element.getAsBoolean());
    }

    @Override
    String getKey() {
        return FILTER_KEY;
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(enabled);
    }

    @NotNull
    @Override
    String getSqlCondition() {
        return "f.iszoompoker=?";
    }

    @NotNull
    @Override
    List<Object> getSqlParams() {
        // Exactly one parameter, for the single placeholder in getSqlCondition.
        return wrapInList(enabled);
    }

    @NotNull
    private List<Object> wrapInList(Object o) {
        List<Object> result = new ArrayList<>();
        result.add(o);
        return result;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // Gives "+fastfold" when enabled and "-fastfold" when disabled.
        return (enabled ? "+" : "-")  + "fastfold";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FastFoldFilter that = (FastFoldFilter) o;

        return enabled == that.enabled;
    }

    @Override
    public int hashCode() {
        // Returns 1 or 0, so filters that are equal under equals also hash the same.
        return (enabled ? 1 : 0);
    }

    @Override
    public boolean isSingleValue() {
        return true;
    }

    @Override
    public Object getValue() {
        return getEnabled();
    }
}
