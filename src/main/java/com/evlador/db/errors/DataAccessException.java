/*
 * Gives the unchecked base type that every database error here extends. Its constructors take a
 * message, a cause, or both, so callers need no throws clauses.
 */
package com.evlador.db.errors;

/**
 * Root of the unchecked exceptions the JDBC helpers throw in place of {@link java.sql.SQLException}.
 */
public class DataAccessException extends RuntimeException {

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataAccessException(Throwable cause) {
        super(cause);
    }
}
