/*
 * Matches rows against one BlindStakes by requiring the stake level id, game type id and maximum
 * table size to all equal its values, joined with " and ". It has no JSON form: toJson returns
 * null, and FilterSet.criterionFromJson has no "extendedStakeLevel" case, so a saved set cannot
 * restore it.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.model.BlindStakes;
import com.google.gson.JsonElement;

import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class ExtendedStakeLevelFilter extends Criterion {

    private final BlindStakes tableFormat;

    public ExtendedStakeLevelFilter(BlindStakes tableFormat) {
        // The stakes must be non-null, since toSql, equals and hashCode all dereference it.
        this.tableFormat = Objects.requireNonNull(tableFormat);
    }

    @Override
    String jsonKey() {
        return "extendedStakeLevel";
    }

    @Override
    JsonElement toJson() {
        // FilterSet.toJson passes this null to JsonObject.add, which stores it as JsonNull.
        return null;
    }

    @NotNull
    @Override
    SqlClause toSql() {
        // The three conditions appear in the fixed order stake level, game type, table size, so
        // their bind parameters follow that order too.
        return Criteria.allOfArray(" and ", false,
                Criteria.equalTo("f.stakeLevelId", tableFormat.getBlindLevel()),
                Criteria.equalTo("f.gametypeid", tableFormat.getGameType().getId()),
                Criteria.equalTo("f.tableSize", tableFormat.getTableSize().maxPlayers()));
    }

    public BlindStakes getTableFormat() {
        return tableFormat;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if ((obj == null) || (getClass() != obj.getClass())) return false;

        ExtendedStakeLevelFilter other = (ExtendedStakeLevelFilter) obj;

        if (!tableFormat.equals(other.tableFormat)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return tableFormat.hashCode();
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public BlindStakes getValue() {
        return getTableFormat();
    }
}
