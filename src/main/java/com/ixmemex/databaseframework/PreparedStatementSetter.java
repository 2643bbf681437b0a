/*
 * Binds parameter values onto a prepared statement before it runs.
 */
package com.ixmemex.databaseframework;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementSetter {

    void setValues(PreparedStatement ps) throws SQLException;

}
