/*
 * Static helpers that ask a FilterSet for the ring-game WHERE text and its bound values, turning
 * the value list into an array that query calls can take.
 */
package com.ixmemex.evlador.database.ringgame;

import com.ixmemex.evlador.filter.FilterSet;
import com.evlador.parser.model.TableType;

public class RingGameFilters {
    public static Object[] ringGameArray(FilterSet filterSet) {
        return filterSet.sqlParams(TableType.RING_GAMES).toArray(new Object[0]);
    }

    public static String ringGameClause(FilterSet filterSet) {
        return filterSet.sqlWhere(TableType.RING_GAMES);
    }

    /**
     * A true useCallerCore picks the All variants. Build the clause and the array with the same
     * flag so the values match the clause they were made for.
     */
    public static Object[] ringGameArrayFiltered(FilterSet filterSet, boolean useCallerCore) {
        return (useCallerCore ? filterSet.sqlParamsAll(TableType.RING_GAMES) : filterSet.sqlParams(TableType.RING_GAMES))
                .toArray(new Object[0]);
    }

    public static String ringGameClauseFiltered(FilterSet filterSet, boolean useCallerCore) {
        return useCallerCore ? filterSet.sqlWhereAll(TableType.RING_GAMES) : filterSet.sqlWhere(TableType.RING_GAMES);
    }
}
