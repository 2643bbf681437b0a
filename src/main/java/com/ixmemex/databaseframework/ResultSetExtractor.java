/*
 * Turns a whole result set into one value; the caller closes the set.
 */
package com.ixmemex.databaseframework;

import com.evlador.db.errors.DataAccessException;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetExtractor<T> {

    T extractData(ResultSet rs) throws SQLException, DataAccessException;

}
