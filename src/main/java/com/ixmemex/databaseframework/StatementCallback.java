/*
 * Runs work on a plain Statement that JdbcTemplateCore opens and closes around the call.
 */
package com.ixmemex.databaseframework;

import com.evlador.db.errors.DataAccessException;

import java.sql.SQLException;
import java.sql.Statement;

interface StatementCallback {

    Object doInStatement(Statement stmt) throws SQLException, DataAccessException;

}
