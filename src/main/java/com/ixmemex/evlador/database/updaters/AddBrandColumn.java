/*
 * Adds a nullable brand column, VARCHAR(32) with no default, to each of the four hand tables
 * listed in AddPackedFactColumnsFirst.handTables. A column that is already present is skipped. The
 * SQL comes from AddHandVerificationColumns.buildAddColumnSql, and the schema version is bumped
 * once every table has been handled.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.util.List;

/**
 * Add the brand column to the hand tables. Nullable, no default.
 */
public class AddBrandColumn extends SchemaUpdateStep {
    private JdbcTemplate database;

    private TransactionalDataSource statement;

    public AddBrandColumn() {
        // The last argument is at most one logged step per table and column: 4 hand tables × 1
        // column gives 4.
        super(71, 72, AddPackedFactColumnsFirst.handTables.size() * brandColumns().size());
    }

    @Override
    public void applyUpdate() {
        long startTime = System.currentTimeMillis();
        // The template and its transaction manager are fetched while holding the server instance's
        // monitor.
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            statement = database.getTransactionManager();
        }

        for (String tableName : AddPackedFactColumnsFirst.handTables) {
            for (String[] columnDefinition : brandColumns()) {
                // Only a missing column is added and logged, so fewer steps than the weight may be
                // logged.
                if (!hasColumn(database, tableName, columnDefinition[0])) {
                    logStep("Adding new column '" + columnDefinition[0] + "' to " + tableName);
                    statement.execute(AddHandVerificationColumns.buildAddColumnSql(tableName, columnDefinition[0],
                            columnDefinition[1]));
                }
            }
        }

        updateSchemaVersion(database);
        // Integer division drops the fraction of a second, so a run of 1999 ms reports 1 second.
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    static List<String[]> brandColumns() {
        // The type witness keeps the single array as one element rather than spreading it as varargs.
        return List.<String[]>of(
                new String[]{"brand", "VARCHAR(32)"});
    }
}
