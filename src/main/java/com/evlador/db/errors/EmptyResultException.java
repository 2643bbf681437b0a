/*
 * Thrown by DataAccessUtils.requiredSingleResult when the list is null or empty.
 */
package com.evlador.db.errors;

/**
 * A query that must return exactly one row returned none.
 */
public class EmptyResultException extends DataAccessException {

    public EmptyResultException() {
        super("Incorrect result size: expected 1, actual 0");
    }
}
