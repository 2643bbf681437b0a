/*
 * Wraps the SQLException of a failed connection attempt under one fixed message, keeping the
 * driver's error as the cause.
 */
package com.evlador.db.errors;

import java.sql.SQLException;

/**
 * No connection could be had from the data source.
 */
public class ConnectionFailureException extends DataAccessException {

    public ConnectionFailureException(SQLException cause) {
        super("Could not get JDBC connection", cause);
    }
}
