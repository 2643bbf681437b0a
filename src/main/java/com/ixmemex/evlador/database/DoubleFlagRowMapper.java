/*
 * Maps a result row to a DoubleFlag by column position, reading column 1 as a double and column 2
 * as a boolean; mapRow only delegates to readDoubleFlag and ignores the row number.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DoubleFlagRowMapper implements RowMapper {
    public DoubleFlag readDoubleFlag(ResultSet rs, int rowNum) throws SQLException {
        double value = rs.getDouble(1);
        boolean flag = rs.getBoolean(2);
        return new DoubleFlag(value, flag);
    }

    @Override
    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
        return readDoubleFlag(rs, rowNum);
    }
}
