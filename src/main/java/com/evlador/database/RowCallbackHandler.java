package com.evlador.database;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Called once per row with the cursor already on that row; returning false stops further rows.
 */
public interface RowCallbackHandler {

	/**
	 * Implementations must implement this method to process each row of data
	 * in the ResultSet. This method should not call {@code next()} on
	 * the ResultSet; it is only supposed to extract values of the current row.
	 * The return value will be used to indicate if this handler is able to process
	 * more rows or not.
	 * @param rs the ResultSet to process (pre-initialized for the current row)
	 * @return true to continue processing rows, false to stop
	 * @throws SQLException if a SQLException is encountered getting
	 * column values (that is, there's no need to catch SQLException)
     */
    boolean processRow(ResultSet rs) throws SQLException;

}
