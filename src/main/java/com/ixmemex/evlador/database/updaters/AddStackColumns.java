/*
 * Adds two nullable INTEGER columns, stackInHundredthsBB and effectiveStackInHundredthsBB, to each
 * of the four hand tables in AddPackedFactColumnsFirst.handTables. Columns already present are
 * skipped. The statements come from AddHandVerificationColumns.buildAddColumnSql, and the schema
 * version is bumped after the loop.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.util.List;

/**
 * Add the stack and effective stack columns, in hundredths of a big blind, to the hand tables.
 * The columns are nullable and have no default.
 */
public class AddStackColumns extends SchemaUpdateStep {
    private JdbcTemplate database;

    private TransactionalDataSource statement;

    public AddStackColumns() {
        // The weight is 4 hand tables × 2 columns = 8, the most steps the loop can log.
        super(70, 71, AddPackedFactColumnsFirst.handTables.size() * stackColumns().size());
    }

    @Override
    public void applyUpdate() {
        long startTime = System.currentTimeMillis();
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            statement = database.getTransactionManager();
        }

        for (String tableName : AddPackedFactColumnsFirst.handTables) {
            for (String[] columnDefinition : stackColumns()) {
                // Only a missing column is logged and added, so a rerun adds nothing twice.
                if (!hasColumn(database, tableName, columnDefinition[0])) {
                    logStep("Adding new column '" + columnDefinition[0] + "' to " + tableName);
                    statement.execute(AddHandVerificationColumns.buildAddColumnSql(tableName, columnDefinition[0],
                            columnDefinition[1]));
                }
            }
        }

        updateSchemaVersion(database);
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    /**
     * With two arguments List.of uses its two-element overload with E as String[], so no type
     * witness is needed. The returned list is unmodifiable.
     */
    static List<String[]> stackColumns() {
        return List.of(
                new String[]{"stackInHundredthsBB", "INTEGER"},
                new String[]{"effectiveStackInHundredthsBB", "INTEGER"});
    }
}
