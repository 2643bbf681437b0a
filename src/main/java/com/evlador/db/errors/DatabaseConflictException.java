/*
 * Marks a lock failure that may succeed on retry; DefaultSqlExceptionTranslator creates it from
 * the SQL state and keeps the original SQLException as the cause.
 */
package com.evlador.db.errors;

import java.sql.SQLException;

/**
 * A statement lost a lock fight with another transaction (lock timeout or deadlock); trying again
 * later may succeed.
 */
public class DatabaseConflictException extends DataAccessException {

    public DatabaseConflictException(String message, SQLException cause) {
        super(message, cause);
    }
}
