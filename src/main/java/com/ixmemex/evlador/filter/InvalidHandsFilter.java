/*
 * A criterion on whether hands are marked invalid. It is written to JSON as a bare boolean under
 * the key invalidHands and read back by fromJson. It becomes an equality test on f.isinvalid for
 * every table type. Equality depends only on the flag, so any instance built with false equals
 * NOT_INVALID.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.TableType;
import org.jetbrains.annotations.NotNull;

public class InvalidHandsFilter extends Criterion {

    private final boolean invalid;

    public static final InvalidHandsFilter NOT_INVALID = new InvalidHandsFilter(false);

    public InvalidHandsFilter(boolean invalid) {
        this.invalid = invalid;
    }

    public Boolean getInvalid() {
        return invalid;
    }

    @Override
    public Object getValue() {
        return getInvalid();
    }

    @Override
    String jsonKey() {
        return FILTER_NAME;
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(invalid);
    }

    public static Criterion<Boolean> fromJson(JsonElement json) {
        return new InvalidHandsFilter(json.getAsBoolean());
    }

    @Override
    public boolean isRowFilter() { return false; }

    @Override
    public boolean appliesTo(TableType tableType) {
        return true;
    }

    @Override
    @NotNull
    SqlClause toSql() {
        return Criteria.equalTo("f.isinvalid", invalid);
    }

    public static final String FILTER_NAME = "invalidHands";

    @Override
    public int hashCode() {
        // Agrees with equals: true hashes to 1 and false to 0.
        return (invalid ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InvalidHandsFilter && ((InvalidHandsFilter) o).invalid == this.invalid;
    }
}
