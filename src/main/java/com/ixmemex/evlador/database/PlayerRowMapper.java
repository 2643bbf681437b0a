/*
 * Turns one summary row into a table kind by looking up the stored integer ids for network, game
 * type and table size.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.RowMapper;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps a row of a player HUD summary table (ring game or tournament) to a {@link PlayerTableInfo}.
 */
public class PlayerRowMapper implements RowMapper<PlayerTableInfo> {

    private final boolean tournament;

    public PlayerRowMapper(boolean tournament) {
        this.tournament = tournament;
    }

    /**
     * The casinoid, gametypeid and tablesize ints go through PokerNetwork.findById,
     * GameType.findById and TableSize.valueOf, and the two flags are read as booleans.
     */
    @Override
    public PlayerTableInfo mapRow(ResultSet resultSet, int i) throws SQLException {
        // Both summary tables have these columns, so the tournament flag changes nothing here.
        return new PlayerTableInfo(
                PokerNetwork.findById(resultSet.getInt("casinoid")),
                resultSet.getBoolean("isplaymoney"),
                resultSet.getBoolean("iszoompoker"),
                GameType.findById(resultSet.getInt("gametypeid")),
                TableSize.valueOf(resultSet.getInt("tablesize")));
    }
}
