/*
 * Subclasses ConnectionFailureException, so handlers of any failed connection also catch it, while
 * other handlers can single out this refusal.
 */
package com.evlador.db.errors;

import java.sql.SQLException;

/**
 * The data source refused a connection because the database is already open elsewhere (error code
 * 90020).
 */
public class ConnectionLimitException extends ConnectionFailureException {

    public ConnectionLimitException(SQLException cause) {
        super(cause);
    }
}
