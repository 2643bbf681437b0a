/*
 * Matches hands whose run-it-twice flag equals one stored boolean, and stores that boolean in JSON
 * as a bare primitive that fromJson reads back. It applies only to ring-game tables and is not a
 * row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.TableType;
import org.jetbrains.annotations.NotNull;

public class RunItTwiceCriterion extends Criterion<Boolean> {

    public final static String TYPE_KEY = "runItTwice";

    private final boolean runItTwice;

    public RunItTwiceCriterion(boolean runItTwice) {
        this.runItTwice = runItTwice;
    }

    /**
     * Reads the plain boolean written by toJson.
     */
    public static Criterion<Boolean> fromJson(JsonElement e) {
        return new RunItTwiceCriterion(e.getAsBoolean());
    }

    @Override
    String jsonKey() {
        return TYPE_KEY;
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(runItTwice);
    }

    @Override
    @NotNull
    SqlClause toSql() {
        // The clause holds only when the column equals the stored flag, so false selects hands
        // that were not run twice.
        return Criteria.equalTo("f.isrunittwice", runItTwice);
    }

    public Boolean getRunItTwice() {
        return runItTwice;
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public boolean appliesTo(TableType tableType) {
        // Any other table type, including null, yields false, limiting this criterion to ring
        // games.
        return tableType == TableType.RING_GAMES;
    }

    @Override
    public int hashCode() {
        // The hash is 1 for true and 0 for false, matching equals, which compares only the flag.
        return runItTwice ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        // A null or a different class is never equal.
        if (o == null || getClass() != o.getClass()) return false;

        RunItTwiceCriterion other = (RunItTwiceCriterion) o;
        if (runItTwice != other.runItTwice) return false;

        return true;
    }

    @Override
    public Object getValue() {
        return getRunItTwice();
    }


}
