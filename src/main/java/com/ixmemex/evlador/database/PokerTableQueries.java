/*
 * Reads poker table data: whether any play-money table exists, and the table with a given name on
 * a given network, rebuilt through PokerTable.getOrCreate from its stored size, game type, money
 * type, zoom flag and tournament id.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.PokerTable;
import com.evlador.db.ObjectRowMapper;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.util.List;

public class PokerTableQueries extends BaseQueries {

    /**
     * The inner TOP 1 lets the subquery stop at the first play-money table, and the outer count
     * turns that into a single boolean.
     */
    public static boolean hasPlayMoneyTables() {
        return (Boolean) getQueryRunner().queryForMappedObject("SELECT count(*)>0 FROM   (SELECT TOP 1 * FROM POKERTABLE WHERE ISPLAYMONEY=TRUE)", new ObjectRowMapper());
    }

    public static PokerTable findTable(PokerNetwork casino, String table) {

        int casinoId = casino.getId();
        // A tournament id of 0 marks a ring-game table; any other value marks a tournament table
        // and is passed on as the tournament id.
        List<PokerTable> tables = getQueryRunner().queryForList("SELECT size, gametypeid, isplaymoney, iszoompoker, tournamentid FROM PokerTable WHERE casinoid=? AND name=?", (rs, i) -> {
            int tournamentId = rs.getInt("tournamentid");
            return PokerTable.getOrCreate(table,
                tournamentId == 0 ? TableType.RING_GAMES : TableType.TOURNAMENTS,
                TableSize.valueOf(rs.getInt("size")),
                casino,
                rs.getBoolean("isplaymoney") ? ChipType.PLAY_MONEY : ChipType.CASH,
                rs.getBoolean("iszoompoker"),
                GameType.findById(rs.getInt("gametypeid")),
                tournamentId
        );}, casinoId, table);

        // Returns null both when no row matches and when several do, so duplicate names on one
        // network are treated as not found.
        if (tables.size() == 1)
            return tables.get(0);

        return null;
    }
}
