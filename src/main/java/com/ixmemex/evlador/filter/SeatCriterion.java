/*
 * Turns a coarse seat group into an SQL condition on position ids, built once in the constructor
 * and returned unchanged by toSql. Cut-off, button and the blinds map to a single Position, while
 * early and middle seats depend on table size, so they become one branch per known table size
 * joined with OR. The seat name is the JSON value, and equality and hashing follow the seat alone.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.TableSize;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public final class SeatCriterion extends Criterion<SeatCriterion.Seat> implements FilterMarker {

    private final Seat seat;
    private final SqlClause filter;

    public enum Seat {
        EARLY, MIDDLE, CUT_OFF, BUTTON, SMALL_BLIND, BIG_BLIND
    }

    public SeatCriterion(Seat seat) {
        this.seat = seat;

        // The switch expression has no default, so a new Seat constant fails to compile until it
        // is given a Position or null here.
        Position position = switch (seat) {
            case CUT_OFF -> Position.CUT_OFF;
            case BUTTON -> Position.BUTTON;
            case SMALL_BLIND -> Position.SMALL_BLIND;
            case BIG_BLIND -> Position.BIG_BLIND;
            case EARLY, MIDDLE -> null;
        };

        if (position != null) {
            filter = Criteria.equalTo("f.positionid", position.getId());

        } else {

            // Early and middle positions depend on the table size
            List<SqlClause> criterion = new ArrayList<>();
            // Each branch requires f.tableSize to equal that size's maxPlayers and f.positionid to
            // be among the positions Position counts as early or middle for that size; UNKNOWN
            // sizes get no branch.
            for (TableSize tableSize : TableSize.values()) {
                if (tableSize != TableSize.UNKNOWN) {
                    List<Integer> acceptablePositions = new ArrayList<>();
                    for (Position pos : Position.values()) {
                        if (seat == Seat.EARLY) {
                            if (pos.isEarlyPosition(tableSize)) {
                                acceptablePositions.add(pos.getId());
                            }
                        } else {
                            if (pos.isMiddlePosition(tableSize)) {
                                acceptablePositions.add(pos.getId());
                            }
                        }
                    }
                    // A size with no early or middle positions adds nothing, and if no size adds a
                    // branch the filter becomes Criteria.alwaysFalse instead of an OR over an
                    // empty list.
                    if (!acceptablePositions.isEmpty()) {
                        criterion.add(Criteria.allOfArray(" AND ", true,
                                Criteria.equalTo("f.tableSize", tableSize.maxPlayers()),
                                Criteria.inList("f.positionid", "IN", acceptablePositions)));
                    }
                }
            }

            filter = criterion.isEmpty() ? Criteria.alwaysFalse() : Criteria.allOf(" OR ", true, criterion);
        }
    }

    @Override
    String jsonKey() {
        return "seat";
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(seat.name());
    }

    @Override
    @NotNull
    SqlClause toSql() {
        return filter;
    }

    public Seat getSeat() {
        return seat;
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SeatCriterion other && seat == other.seat;
    }

    @Override
    public int hashCode() {
        return seat.hashCode();
    }

    @Override
    public Object getValue() {
        return getSeat();
    }
}
