/*
 * Reports too many rows. The int constructor puts the real count in the message, so 3 gives
 * "actual 3".
 */
package com.evlador.db.errors;

/**
 * A query that must return at most one row returned more.
 */
public class NonUniqueResultException extends DataAccessException {

    public NonUniqueResultException() {
        super("Incorrect result size: expected 1, actual more");
    }

    public NonUniqueResultException(int actualSize) {
        super("Incorrect result size: expected 1, actual " + actualSize);
    }
}
