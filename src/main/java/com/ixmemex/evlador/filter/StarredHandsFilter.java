/*
 * Restricts results to starred hands through one shared instance. The constructor is private,
 * fromJson ignores its input and returns INSTANCE, and toJson writes just true. The SQL clause
 * requires f.star to equal true. equals and hashCode work by identity, which holds up because only
 * that one instance exists.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import org.jetbrains.annotations.NotNull;

public class StarredHandsFilter extends Criterion {

    public static final StarredHandsFilter INSTANCE = new StarredHandsFilter();
    public static final String TYPE = "starredHands";

    private StarredHandsFilter() {
    }

    @Override
    String jsonKey() {
        return TYPE;
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(true);
    }

    static Criterion fromJson(JsonElement rootElement) {
        return INSTANCE;
    }

    @Override
    @NotNull
    SqlClause toSql() {
        return com.ixmemex.evlador.filter.sql.Criteria.equalTo("f.star", Boolean.TRUE);
    }

    @Override
    public Object getValue() {
        return true;
    }

    @Override
    public boolean isRowFilter() {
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
