/*
 * Singleton filter that selects only starred hands. It carries no data, so its JSON is just true,
 * parsing ignores the input and returns the shared instance, and the SQL binds true to the star
 * column.
 */
package com.ixmemex.evlador.filter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.List;
import org.jetbrains.annotations.NotNull;

public class StarredHandsFilter extends Filter {

    public static final StarredHandsFilter INSTANCE = new StarredHandsFilter();

    public static final String NAME = "starredHands";

    /**
     * The constructor is private so INSTANCE stays the only object, which the identity-based
     * equals and hashCode rely on.
     */
    private StarredHandsFilter() {
        // no-op
    }

    @Override
    String getKey() {
        return NAME;
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(true);
    }

    static Filter fromJson(JsonElement unused) {
        // Whatever was stored, the result is the shared instance.
        return INSTANCE;
    }

    @Override
    @NotNull
    String getSqlCondition() {
        return "f.star=?";
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        return listOf(true);
    }

    @Override
    public Object getValue() {
        return true;
    }

    @Override
    public boolean isSingleValue() {
        return false;
    }

    @Override
    public String toString() {
        return "starred";
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }
}
