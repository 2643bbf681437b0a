/*
 * Runs work on a prepared statement that JdbcTemplateCore opens and closes around the call.
 */
package com.ixmemex.databaseframework;

import com.evlador.db.errors.DataAccessException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

interface PreparedStatementCallback<T> {

    T doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException;

}
