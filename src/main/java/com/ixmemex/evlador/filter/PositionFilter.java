/*
 * Filter that limits hands to one or more seat positions. Positions are written to JSON through
 * FilterUtils.toJsonArray and read back by enum constant name. In SQL, positionid is matched
 * against each position's id in array order.
 */
package com.ixmemex.evlador.filter;

import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.evlador.parser.model.Position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class PositionFilter extends Filter<Position[]> {

    public static final String NAME = "position";

    private final Position[] positions;

    public PositionFilter(Position... positions) {
        // An empty position list is rejected with IllegalArgumentException.
        Preconditions.checkArgument(positions.length > 0);
        this.positions = positions;
    }

    @Override
    String getKey() {
        return NAME;
    }

    @Override
    JsonElement toJson() {
        return FilterUtils.toJsonArray(positions);
    }

    public static PositionFilter fromJson(JsonElement myElement) {
        List<Position> positions = new ArrayList<>();
        for (JsonElement element : (JsonArray) myElement) {
            String name = element.getAsString();
            // Enum.valueOf throws IllegalArgumentException for an unknown name, so, unlike
            // NetworkFilter, one stale entry fails the whole parse.
            Position position = Position.valueOf(name);
            positions.add(position);
        }
        return new PositionFilter(positions.toArray(new Position[0]));
    }

    @Override
    @NotNull
    String getSqlCondition() {
        // A single position uses equality; two or more use an in-list whose placeholder count
        // equals the array length, which keeps it in step with getSqlParams.
        return positions.length == 1 ? "f.positionid=?" : "f.positionid in " + buildPlaceholders(positions.length);
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        List<Object> result = new ArrayList<>();
        for (Position position : positions) {
            result.add(position.getId());
        }
        return result;

    }

    public Position[] getPositions() {
        return positions;
    }

    @Override
    public boolean isSingleValue() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PositionFilter that = (PositionFilter) o;

        // The comparison depends on order, so the same positions in another order are unequal.
        return Arrays.equals(positions, that.positions);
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
