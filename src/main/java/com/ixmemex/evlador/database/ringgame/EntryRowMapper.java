/*
 * Turns one result row into a GameRecord from columns 1 to 3: an amount, a PLO flag and a player
 * count. mapRow forwards to the typed mapResult.
 */
package com.ixmemex.evlador.database.ringgame;

import com.ixmemex.evlador.model.ringgame.GameRecord;
import com.evlador.database.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class EntryRowMapper implements RowMapper {
    public GameRecord mapResult(ResultSet rs, int rowNum) throws SQLException {
        // For SQL NULL, JDBC gives 0 for the long and int columns and false for the flag.
        long amount = rs.getLong(1);
        boolean plo = rs.getBoolean(2);
        int playersCount = rs.getInt(3);
        return new GameRecord(amount, plo, playersCount);
    }

    @Override
    public Object mapRow(final ResultSet resultSet, final int i) throws SQLException {
        return mapResult(resultSet, i);
    }
}
