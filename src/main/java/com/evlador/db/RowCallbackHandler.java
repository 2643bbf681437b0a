package com.evlador.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Used to process each row of data in a ResultSet.
 */
public interface RowCallbackHandler {
	/**
	 * Implementations must implement this method to process each row of data
	 * in the ResultSet. This method should not call next() on the
	 * ResultSet; it is only supposed to extract values of the current row.
	 * @param rs the ResultSet to be processed
	 * @return true to go on with the next row, false to stop
	 * @throws SQLException if a SQLException is encountered getting
	 * column values (that is, there's no need to catch SQLExceptions)
	 */
	boolean processRow(ResultSet rs) throws SQLException;
}
