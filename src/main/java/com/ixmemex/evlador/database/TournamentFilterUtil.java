/*
 * Turns a filter set into the tournament WHERE SQL and its bind values. The two methods must be
 * used together, in matching order.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.filter.FilterSet;
import com.evlador.parser.model.TableType;

public class TournamentFilterUtil
{
    /**
     * Returns the bind parameters in the same order as the placeholders in describeTournamentFilter's SQL.
     */
    public static Object[] toTournamentArray(FilterSet filterSet) {
        return filterSet.paramsFor(TableType.TOURNAMENTS).toArray(new Object[0]);
    }

    public static String describeTournamentFilter(FilterSet filterSet) {
        // The SQL text and the values from toTournamentArray both come from the same FilterSet for
        // TableType.TOURNAMENTS.
        return filterSet.toSqlFor(TableType.TOURNAMENTS);
    }
}
