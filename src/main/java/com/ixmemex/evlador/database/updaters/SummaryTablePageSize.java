/*
 * applyUpdate and rebuildSummaryTablesQuietly both run rebuildSummaryTables, the first reporting
 * each table through logStep and the second with a no-op listener that returns how many tables
 * were actually rebuilt. Every page-size check and rebuild goes through the default SQL dialect on
 * one connection from the transaction manager, and the schema version is updated only after every
 * table has been handled.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.database.dialect.SqlDialect;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.util.List;
import java.util.function.Consumer;

/**
 * Rebuilds each summary table at 8192 bytes a page unless it already uses that page size.
 */
public class SummaryTablePageSize extends SchemaUpdateStep {

    static final int pageSizeBytes = 8 * 1024;
    /**
     * The names are upper case and are passed straight to the dialect's page-size lookup and
     * rebuild.
     */
    static final List<String> summaryTables = List.of(
        "RINGGAMEHEROSUMMARY",
        "TOURNAMENTHEROSUMMARY",
        "RINGGAMEPLAYERHUDSUMMARY",
        "TOURNAMENTPLAYERHUDSUMMARY",
        "VILLAINHEROHUDVIEWSUMMARY"
    );

    public SummaryTablePageSize() {
        super(78, 79, summaryTables.size());
    }

    @Override
    public void applyUpdate() {
        long start = System.currentTimeMillis();
        JdbcTemplate jdbcTemplate;

        synchronized (DatabaseServer.getInstance()) {
            jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplateNoWait();
        }

        rebuildSummaryTables(jdbcTemplate, this::logStep);

        Log.info("Schema update completed in " + ((System.currentTimeMillis() - start) / 1000) + " seconds");
    }

    int rebuildSummaryTablesQuietly(JdbcTemplate jdbcTemplate) {
        return rebuildSummaryTables(jdbcTemplate, message -> {});
    }

    private int rebuildSummaryTables(JdbcTemplate jdbcTemplate, Consumer<String> showStep) {
        SqlDialect dialect = DialectRegistry.getDefault();
        int tablesRebuilt = 0;
        // try-with-resources closes the connection once every table is done or a failure occurs.
        try (Connection connection = jdbcTemplate.getTransactionManager().getConnection()) {
            for (String table : summaryTables) {
                // The message is sent for every table, including ones then skipped, so the
                // listener gets one message per listed table.
                showStep.accept("Making room for new statistics: " + table);
                if (dialect.getTablePageSize(connection, table) == pageSizeBytes) {
                    continue;
                }
                long start = System.currentTimeMillis();
                dialect.rebuildTableWithPageSize(connection, table, pageSizeBytes);
                tablesRebuilt++;
                Log.info("V9-426: " + table + " rebuilt at " + pageSizeBytes + " bytes a page in "
                        + (System.currentTimeMillis() - start) + " ms");
            }
        } catch (Exception cause) {
            // Any exception from the dialect or the connection is wrapped in RuntimeException, so
            // a failure leaves the schema version unchanged.
            throw new RuntimeException("Could not rebuild the summary tables at " + pageSizeBytes + " bytes a page", cause);
        }
        updateSchemaVersion(jdbcTemplate);
        return tablesRebuilt;
    }
}
