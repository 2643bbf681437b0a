/*
 * Maps the current row to an object; rowNum counts rows from zero.
 */
package com.ixmemex.databaseframework;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowMapper<T> {

    T mapRow(ResultSet rs, int rowNum) throws SQLException;

}
