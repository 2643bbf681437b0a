/*
 * Maps a result row to a LongFlag by column position, column 1 as a long and column 2 as a
 * boolean; mapRow only delegates to readLongFlag and ignores the row number.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class LongFlagRowMapper implements RowMapper {
    public LongFlag readLongFlag(ResultSet rs, int rowNum) throws SQLException {
        long value = rs.getLong(1);
        boolean flag = rs.getBoolean(2);
        return new LongFlag(value, flag);
    }

    @Override
    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
        return readLongFlag(rs, rowNum);
    }
}
