package com.evlador.database;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The connection and statement are opened and closed by JdbcTemplate; implementations only use the
 * statement.
 */
interface PreparedStatementCallback<T> {

	/**
	 * Gets called by {@link JdbcTemplate#execute(PreparedStatementCreator, PreparedStatementCallback)}
	 * with an active JDBC PreparedStatement. Does not need to care about Connection or Statement resources.
	 * @param ps active JDBC PreparedStatement
	 * @return a result object, or {@code null} if none
	 */
	T doInPreparedStatement(PreparedStatement ps) throws SQLException;
}
