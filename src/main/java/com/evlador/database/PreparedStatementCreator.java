/*
 * Builds a prepared statement on a connection that JdbcTemplate opens and later closes.
 */
package com.evlador.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementCreator {

    PreparedStatement createPreparedStatement(Connection con) throws SQLException;

}
