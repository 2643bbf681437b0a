/*
 * Handles one row at a time; the caller advances the cursor before each call.
 */
package com.ixmemex.databaseframework;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowCallbackHandler {

    void processRow(ResultSet rs) throws SQLException;

}
