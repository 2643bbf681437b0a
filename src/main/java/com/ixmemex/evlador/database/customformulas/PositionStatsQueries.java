/*
 * Summarizes tournament hero hands per seat position: hand count, all-in count, and profit and
 * equity difference in both cents and big blinds. One grouped SQL query joins each hand to its
 * stake level. The row mapper collects one AllInPosition per group into a list, which is then
 * sorted into a fixed seat order.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.AllInPosition;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.List;

/**
 * Query methods for position statistics breakdown.
 *
 * <p>All queries are scoped to tournaments only.</p>
 *
 */
public final class PositionStatsQueries extends DatabaseSupport {

    private PositionStatsQueries() {
    }

    /**
     * Query tournament records grouped by position, returning one
     * {@link com.ixmemex.evlador.model.AllInPosition} per position.
     */
    public static List<AllInPosition> loadPositionStats(final FilterSet filterSet) {
        String joinStakeLevel = "JOIN StakeLevel sl ON f.stakelevelid = sl.stakelevelid";
        // Clause and parameters are both built for TOURNAMENTS, so the placeholders match the
        // bound values.
        String whereClause = filterSet.sqlWhere(TableType.TOURNAMENTS);
        Object[] params = filterSet.sqlParams(TableType.TOURNAMENTS).toArray(new Object[0]);

        // A hand counts as an all-in when its equity percentage is positive or its equity
        // difference is nonzero. The big-blind sums divide hand by hand and add 0 when the big
        // blind is 0 or less, e.g. 500 cents won at a 100 big blind adds 5.0.
        String sql = "SELECT f.positionid, " +
                "COUNT(*), " +
                "SUM(CASE WHEN f.equityPercentage > 0 OR f.equityValueDiffInCents <> 0 THEN 1 ELSE 0 END), " +
                "SUM(f.takeincents), " +
                "SUM(f.equityValueDiffInCents), " +
                "SUM(CASE WHEN sl.bigblindamount > 0 THEN CAST(f.takeincents AS DOUBLE) / sl.bigblindamount ELSE 0 END), " +
                "SUM(CASE WHEN sl.bigblindamount > 0 THEN CAST(f.equityValueDiffInCents AS DOUBLE) / sl.bigblindamount ELSE 0 END) " +
                "FROM TournamentHeroHand f " +
                joinStakeLevel + " " +
                "WHERE " + whereClause + " " +
                "GROUP BY f.positionid";

        final List<AllInPosition> stats = new ArrayList<>();
        // The mapper appends to stats itself and returns null, so the list returned by
        // queryForList is not used.
        getConnection().queryForList(sql, (rs, rowNum) -> {
            Position position = Position.findById(rs.getInt(1));
            long numHands = rs.getLong(2);
            long numAllIns = rs.getLong(3);
            long profitCents = rs.getLong(4);
            // Both equity-difference sums are negated before they are stored, here and for evDiff.
            long ev = -rs.getLong(5);
            double profitBb = rs.getDouble(6);
            double evDiff = -rs.getDouble(7);
            stats.add(new AllInPosition(position, numHands, numAllIns, profitCents, ev, profitBb, evDiff));
            return null;
        }, params);

        // The sort runs in Java because the ranking is not a column: the button comes first, other
        // positions follow by id, the blinds come near the end, and NULL comes last.
        stats.sort((a, b) -> Integer.compare(positionOrder(a.getPosition()), positionOrder(b.getPosition())));
        return stats;
    }

    /**
     * Ranks positions, e.g. BUTTON is 0, a position with id 3 is 3, SMALL_BLIND is 90, BIG_BLIND
     * is 91 and NULL is 99.
     */
    private static int positionOrder(Position position) {
        return switch (position) {
            case BUTTON -> 0;
            case SMALL_BLIND -> 90;
            case BIG_BLIND -> 91;
            case NULL -> 99;
            default -> position.getId();
        };
    }
}
