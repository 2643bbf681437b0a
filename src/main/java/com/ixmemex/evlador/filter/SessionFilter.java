/*
 * Restricts results to hands whose session id is in a given list, producing an IN clause on
 * f.sessionid and serialising the ids as a JSON array. The label is only used by toString for
 * display. equals and hashCode ignore it, so two filters with the same ids but different labels
 * are equal.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public final class SessionFilter extends Criterion {
    
    public static final String TYPE = "sessions";
    
    private final List<Integer> sessionIds;
    private final String label;

    public SessionFilter(List<Integer> sessionIds, String label) {
        // List.copyOf gives an unmodifiable copy and throws NullPointerException if the list or
        // any id is null, so getSessionIds can return the field directly.
        this.sessionIds = List.copyOf(sessionIds);
        this.label = label;
    }

    @Override
    String jsonKey() {
        return TYPE;
    }

    @Override
    JsonElement toJson() {
        JsonArray jsonArray = new JsonArray();
        sessionIds.forEach(jsonArray::add);
        return jsonArray;
    }
    
    @Override
    @NotNull
    SqlClause toSql() {
        return com.ixmemex.evlador.filter.sql.Criteria.inListOrCompare("f.sessionid", new ArrayList<>(sessionIds), false, "IN");
    }

    public List<Integer> getSessionIds() {
        return sessionIds;
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        // List equality depends on order, so ids [1, 2] and [2, 1] give unequal filters.
        return o instanceof SessionFilter other && sessionIds.equals(other.sessionIds);
    }

    @Override
    public int hashCode() {
        return sessionIds.hashCode();
    }

    @Override
    public Object getValue() {
        return getSessionIds();
    }
}
