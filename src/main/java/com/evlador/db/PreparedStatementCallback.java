package com.evlador.db;

import java.sql.PreparedStatement;

/**
 * Callback that works with a prepared statement and produces a result.
 */
interface PreparedStatementCallback<T> {
    /**
     * Does not declare SQLException. Implementations rethrow it unchecked and the caller
     * translates it.
     */
    T doInPreparedStatement(PreparedStatement ps);
}
