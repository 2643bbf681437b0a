/*
 * Extends DataAccessException, so code that catches the general error also receives cancellations
 * unless it catches this type first.
 */
package com.evlador.db.errors;

import java.sql.SQLException;

/**
 * A statement was cancelled before it finished, as when a chart or table query is abandoned; callers
 * drop it without telling the user.
 */
public class ChartException extends DataAccessException {

    public ChartException(String message, SQLException cause) {
        super(message, cause);
    }
}
