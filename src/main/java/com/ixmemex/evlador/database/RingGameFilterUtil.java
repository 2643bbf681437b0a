/*
 * Gives a FilterSet's SQL text and its parameters for TableType.RING_GAMES, the parameters copied
 * into an Object array.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.filter.FilterSet;
import com.evlador.parser.model.TableType;

public class RingGameFilterUtil
{
    public static Object[] getRingGameValues(FilterSet filterSet) {
        return filterSet.paramsFor(TableType.RING_GAMES).toArray(new Object[0]);
    }

    public static String getRingGameText(FilterSet filterSet) {
        return filterSet.toSqlFor(TableType.RING_GAMES);
    }
}
