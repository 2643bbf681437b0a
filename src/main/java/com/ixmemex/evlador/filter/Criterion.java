/*
 * Abstract base for concrete filter criteria, mapping the Filter hooks that FilterSet calls onto
 * its own abstract methods: getKey comes from jsonKey, the SQL condition text and bind parameters
 * both come from toSql, isSingleValue comes from isRowFilter, and matchesTable comes from
 * appliesTo. Subclasses supply the JSON form, the SqlClause, the value and content-based equality.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.gson.JsonElement;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public abstract class Criterion<V> extends Filter<V> {

    abstract String jsonKey();

    abstract JsonElement toJson();

    @NotNull
    abstract SqlClause toSql();

    @NotNull
    final String sqlText() {
        return toSql().getCondition().getText();
    }

    @NotNull
    final List<Object> sqlParameters() {
        // Copies the parameters into a new ArrayList, so callers may add to the result; toSql is
        // built again on each call here and in sqlText.
        return new ArrayList<>(toSql().getCondition().getParameters());
    }

    public abstract Object getValue();

    /**
     * Returns true if this criterion is included in the row filter SQL and parameters of a FilterSet.
     */
    public abstract boolean isRowFilter();

    /**
     * Defaults to every table type; FilterSet leaves out criteria that return false when it builds
     * a WHERE clause or its parameters.
     */
    public boolean appliesTo(TableType tableType) {
        return true;
    }

    @Override
    String getKey() {
        return jsonKey();
    }

    @Override
    String getSqlCondition() {
        return sqlText();
    }

    @Override
    List<Object> getSqlParams() {
        return sqlParameters();
    }

    @Override
    public boolean isSingleValue() {
        return isRowFilter();
    }

    @Override
    public boolean matchesTable(TableType tableType) {
        return appliesTo(tableType);
    }

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);
}
