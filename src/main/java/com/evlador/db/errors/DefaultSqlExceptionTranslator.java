/*
 * Builds one message from the task, the SQL and the driver's text, then classifies the
 * SQLException by its state and error code. It checks for cancellation before it checks for lock
 * conflicts.
 */
package com.evlador.db.errors;

import java.sql.SQLException;

/**
 * Picks the exception by SQL state: cancelled statements become {@link ChartException}, lock
 * timeouts and deadlocks {@link DatabaseConflictException}, everything else a plain
 * {@link DataAccessException}.
 */
public class DefaultSqlExceptionTranslator implements SqlExceptionTranslator {

    @Override
    public DataAccessException translate(String task, String sql, SQLException ex) {
        // For task "Query", sql "SELECT 1" and driver text "boom" this gives "Query; SQL [SELECT
        // 1]; boom"; a null sql drops the middle part.
        String message = task + "; " + (sql == null ? "" : "SQL [" + sql + "]; ") + ex.getMessage();
        // A missing state becomes empty, so the equals checks below need no null test.
        String state = ex.getSQLState() == null ? "" : ex.getSQLState();
        // Derby: XCL52 cancelled or timed out; H2 and SQL standard: 57014 (error code 57014 in H2).
        if (state.equals("XCL52") || state.equals("57014") || ex.getErrorCode() == 57014) {
            return new ChartException(message, ex);
        }
        // Derby: 40XL1 lock timeout, 40XL2 lock timeout with a lock table dump, 40001 deadlock;
        // H2: HYT00 lock timeout (error code 50200).
        if (state.equals("40XL1") || state.equals("40XL2") || state.equals("40001") || state.equals("HYT00")) {
            return new DatabaseConflictException(message, ex);
        }
        return new DataAccessException(message, ex);
    }
}
