/*
 * Turns one result row into a RakeSetting, with column 1 as the amount and column 2 as the percent
 * flag; mapRow forwards to the typed mapResult.
 */
package com.ixmemex.evlador.database.ringgame;

import com.ixmemex.evlador.model.ringgame.RakeSetting;
import com.evlador.database.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AmountRowMapper implements RowMapper {
    public RakeSetting mapResult(ResultSet rs, int rowNum) throws SQLException {
        // A SQL NULL reads as 0.0 here and as false on the next line.
        double amount = rs.getDouble(1);
        boolean isPercent = rs.getBoolean(2);
        return new RakeSetting(amount, isPercent);
    }

    @Override
    public Object mapRow(final ResultSet resultSet, final int i) throws SQLException {
        return mapResult(resultSet, i);
    }
}
