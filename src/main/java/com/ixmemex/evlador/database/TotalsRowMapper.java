/*
 * Maps the first three columns of a row, read by position, into a TimeSpanCount as minimum,
 * maximum and count, so the query must select them in that order.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TotalsRowMapper implements RowMapper {

    @Override
    public TimeSpanCount mapRow(ResultSet resultSet, int i) throws SQLException {

        long min = resultSet.getLong(1);
        long max = resultSet.getLong(2);
        int total = resultSet.getInt(3);

        return new TimeSpanCount(min, max, total);
    }

}
