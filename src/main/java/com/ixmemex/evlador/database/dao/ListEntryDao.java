/*
 * Reads the distinct buy-ins stored in the Tournament table for one chip type, as an ascending
 * immutable list of stake amounts. The two public methods differ only in the column they read: the
 * tournament buy-in or the buy-in taken from the description.
 */
package com.ixmemex.evlador.database.dao;

import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.ListEntry;
import com.ixmemex.evlador.model.StakeAmount;
import com.ixmemex.evlador.services.Services;
import com.google.common.collect.ImmutableList;

/**
 * The buy-ins listed in the tournament filters, read from the stored tournaments of one chip
 * type: the buy-in of each tournament, or the buy-in its description names.
 */
public final class ListEntryDao {

    private ListEntryDao() {
    }

    public static ImmutableList<ListEntry> findTournamentEntries(ChipType chipType) {
        return findEntries("buyin", chipType);
    }

    public static ImmutableList<ListEntry> findSessionEntries(ChipType chipType) {
        return findEntries("descriptionBuyin", chipType);
    }

    /**
     * The column name is joined into the SQL text, so it must be one of the two fixed names the
     * public methods pass. DISTINCT with ORDER BY gives each amount once, smallest first; each
     * value is read as a long and narrowed to int before StakeAmount.of. Only PLAY_MONEY binds
     * true, so any other chip type selects the real-money rows.
     */
    private static ImmutableList<ListEntry> findEntries(String column, ChipType chipType) {
        return ImmutableList.copyOf(Services.getInstance().getDatabase().getJdbcTemplate().queryForList(
                "SELECT DISTINCT " + column + " FROM Tournament WHERE isplaymoney = ? ORDER BY " + column,
                (rs, i) -> StakeAmount.of((int) rs.getLong(1)),
                chipType == ChipType.PLAY_MONEY));
    }
}
