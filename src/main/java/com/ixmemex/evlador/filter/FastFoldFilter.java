/*
 * Turns a fast-fold yes/no choice into a row condition on f.iszoompoker and round-trips it through
 * JSON as a bare boolean under the fastFold key. toJson writes exactly what fromJson reads back.
 * Equality, hashing and getValue all depend only on the enabled flag, so two filters with the same
 * flag are interchangeable.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import org.jetbrains.annotations.NotNull;

/**
 * Row filter on whether hands were played in fast-fold games.
 */
public class FastFoldFilter extends Criterion {

    public static final String JSON_KEY = "fastFold";

    private final boolean enabled;

    public FastFoldFilter(boolean enabled) {
        this.enabled = enabled;
    }

    static Criterion<Boolean> fromJson(JsonElement jsonElement) {
        // Expects the bare boolean that toJson writes; an array or object element throws.
        return new FastFoldFilter(jsonElement.getAsBoolean());
    }

    @Override
    String jsonKey() {
        return JSON_KEY;
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(enabled);
    }

    @NotNull
    @Override
    SqlClause toSql() {
        // Enabled keeps only fast-fold hands; disabled keeps only the others.
        return Criteria.equalTo("f.iszoompoker", enabled);
    }

    public Boolean getEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // For example enabled prints "+fastfold" and disabled "-fastfold".
        return (enabled ? "+" : "-") + JSON_KEY.toLowerCase();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if ((obj == null) || (getClass() != obj.getClass())) return false;

        FastFoldFilter other = (FastFoldFilter) obj;

        if (enabled != other.enabled) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Disabled hashes to 0 and enabled to 1, matching equals, which compares only the flag.
        return (enabled ? 1 : 0);
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }
    @Override
    public Boolean getValue() {
        return getEnabled();
    }
}
