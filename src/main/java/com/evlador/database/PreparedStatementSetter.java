/*
 * Binds parameter values onto an already prepared statement before it runs.
 */
package com.evlador.database;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementSetter {

	void setValues(PreparedStatement ps) throws SQLException;

}
