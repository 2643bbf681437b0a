/*
 * Turns the current result-set row, given its zero-based index, into one object.
 */
package com.evlador.database;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowMapper<T> {

    T mapRow(ResultSet rs, int rowNum) throws SQLException;

}
