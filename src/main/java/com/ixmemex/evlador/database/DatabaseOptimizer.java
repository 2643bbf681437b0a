package com.ixmemex.evlador.database;

import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.evlador.parser.logger.Log;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import lombok.SneakyThrows;

/**
 * Runs Derby table optimisation for a list of tables.
 */
public final class DatabaseOptimizer {

    /**
     * Receives progress callbacks while optimising, and may stop the run between tables.
     */
    public interface OptimizationListener {

        /** @return true once the run should stop — checked before each table. */
        boolean isCancelled();

        void onTableStart(String table, int currentTableNumber, int totalTables);

        void onTableDone(int currentTableNumber);
    }

    private DatabaseOptimizer() {
        // utility class
    }

    /**
     * Optimises each of the tables in turn. Stops early, between tables, when the listener
     * cancels the run.
     *
     * @return the number of tables optimised before the run finished or was cancelled.
     */
    @SneakyThrows
    public static int optimizeTables(String[] tables, OptimizationListener listener) {
        // The result is unboxed from the call. Runtime exceptions pass through unchanged; a checked
        // exception (a failure on the database thread comes wrapped) is wrapped in a SQLException.
        try {
            return (Integer) DatabaseServer.getInstance().runAndWait(() -> optimizeTablesInTransaction(tables, listener));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    @SneakyThrows
    private static int optimizeTablesInTransaction(String[] tables,
                                                   OptimizationListener listener) {
        Connection connection = DatabaseServer.getInstance().getJdbcTemplate()
                .getTransactionManager().getConnection();
        // The caller's auto-commit setting is saved, and the finally restores it even when a table
        // fails, since the shared connection outlives this run.
        boolean autoCommit = connection.getAutoCommit();
        connection.setAutoCommit(true);
        int optimized = 0;
        try (CallableStatement callableStatement =
                     connection.prepareCall(DialectRegistry.getSyntax().compressTableSql())) {
            for (String table : tables) {
                // Cancellation is checked only between tables. A table already being optimized
                // runs to completion.
                if (listener.isCancelled()) {
                    break;
                }
                // All three parameters are set again for each table. The schema is always APP.
                callableStatement.setString(1, "APP");
                callableStatement.setString(2, table);
                callableStatement.setShort(3, (short) 0);
                Log.info("Optimizing table: " + table + " (" + (optimized + 1) + "/" + tables.length + ")...");
                // Numbering is 1-based: the third of five tables reports 3/5, and onTableDone then
                // receives 3.
                listener.onTableStart(table, optimized + 1, tables.length);
                callableStatement.execute();
                Log.info("Optimized table: " + table);
                optimized++;
                listener.onTableDone(optimized);
            }
        } catch (Exception e) {
            Log.error("Error optimizing database", e);
            throw e;
        } finally {
            connection.setAutoCommit(autoCommit);
        }
        return optimized;
    }
}
