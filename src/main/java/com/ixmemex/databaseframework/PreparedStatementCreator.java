/*
 * Builds a PreparedStatement from a connection that the caller owns and closes.
 */
package com.ixmemex.databaseframework;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementCreator {

    PreparedStatement createPreparedStatement(Connection con) throws SQLException;

}
