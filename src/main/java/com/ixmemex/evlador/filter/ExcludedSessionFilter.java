/*
 * Drops rows belonging to one session id through a "<>" comparison on f.sessionid. Because it
 * implements FilterMarker, FilterSet.toJson never saves it. Because it is not a row filter,
 * rowFilterSql and rowFilterParams leave it out.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import org.jetbrains.annotations.NotNull;

public final class ExcludedSessionFilter extends Criterion implements FilterMarker {

    private final int sessionId;

    public ExcludedSessionFilter(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    String jsonKey() {
        return "excludedSession";
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(sessionId);
    }

    @NotNull
    @Override
    SqlClause toSql() {
        return Criteria.compare("f.sessionid", "<>", sessionId, true);
    }

    public Integer getSessionId() {
        return sessionId;
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode depend only on the session id, so two filters for the same id are
        // interchangeable within a FilterSet.
        return (obj instanceof ExcludedSessionFilter other)
                && sessionId == other.sessionId;
    }
    @Override
    public int hashCode() {
        return sessionId;
    }

    @Override
    public Object getValue() {
        return getSessionId();
    }
}
