package com.evlador.db.errors;

import java.sql.SQLException;

/**
 * Turns a {@link SQLException} into a {@link DataAccessException}.
 */
public interface SqlExceptionTranslator {

    /**
     * @param task what was being done, for the message
     * @param sql the SQL that failed, or null when not known
     */
    DataAccessException translate(String task, String sql, SQLException ex);
}
