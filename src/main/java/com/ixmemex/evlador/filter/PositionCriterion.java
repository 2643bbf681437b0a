/*
 * Restricts hands to a set of table positions by matching position ids against f.positionid. JSON
 * is built by FilterUtils.toJsonArray and read back with Position.valueOf, and equality and
 * hashing compare the position arrays in order. It is not a row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.evlador.parser.model.Position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class PositionCriterion extends Criterion<Position[]> {

    public final static String TYPE_KEY = "position";

    private final Position[] positions;

    public PositionCriterion(Position... positions) {
        // An empty position list is rejected with IllegalArgumentException, so toSql always gets
        // at least one id.
        Preconditions.checkArgument(positions.length > 0);
        this.positions = positions;
    }

    @Override
    String jsonKey() {
        return TYPE_KEY;
    }

    @Override
    JsonElement toJson() {
        return FilterUtils.toJsonArray(positions);
    }

    public static PositionCriterion fromJson(JsonElement jsonElement) {
        List<Position> periods = new ArrayList<>();
        for (JsonElement element : (JsonArray) jsonElement) {
            // Each entry must be an exact Position constant name; an unknown name makes valueOf
            // throw instead of being skipped, and an empty array fails the constructor check.
            periods.add(Position.valueOf(element.getAsString()));
        }
        return new PositionCriterion(periods.toArray(new Position[0]));
    }

    @Override
    @NotNull
    SqlClause toSql() {
        List<Integer> idList = new ArrayList<>();
        for (Position p : positions) {
            idList.add(p.getId());
        }
        return Criteria.inListOrCompare("f.positionid", idList, false, "in");
    }

    public Position[] getPositions() {
        return positions;
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PositionCriterion that = (PositionCriterion) o;

        if (!Arrays.equals(positions, that.positions)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(positions);
    }

    @Override
    public Object getValue() {
        return getPositions();
    }
}
