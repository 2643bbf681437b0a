package com.evlador.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Interface used by {@link JdbcTemplate}.
 * 
 * <p>Creates a PreparedStatement object given a Connection, provided
 * by the JdbcTemplate class. Implementations are responsible for providing
 * SQL and any necessary parameters.
 * 
 */
public interface PreparedStatementCreator {
	/**
	* @param con connection to create statement from
	* @return a prepared statement
	*/
	PreparedStatement createPreparedStatement(Connection con) throws SQLException;
}
