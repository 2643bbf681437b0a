/*
 * Moves the schema from 52 to 53 by adding a descriptionBuyin integer column, defaulting to 0 and
 * not null, to four tournament tables. Any table that already has the column is skipped. The new
 * schema version is recorded once the columns are in place.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.util.ArrayList;

public class DescriptionBuyinSchemaUpdate extends SchemaUpdateStep {

    /**
     * Each entry is a column name and its SQL type definition, passed as-is to addMissingColumns.
     */
    final static String[][] COLUMNS = {
            {"descriptionBuyin", "INTEGER DEFAULT 0 NOT NULL"},
    };

    private JdbcTemplate database;
    private TransactionalDataSource session;
    private Connection connection;

    public DescriptionBuyinSchemaUpdate() {
        super(52, 53, 4); // 4 alter table statements
    }

    @Override
    public void applyUpdate() {
        long start = System.currentTimeMillis();
        // The template and its transaction manager are fetched while holding the DatabaseServer
        // instance's monitor.
        synchronized (DatabaseServer.getInstance()) {
            this.database = DatabaseServer.getInstance().getJdbcTemplate();
            this.session = database.getTransactionManager();
        }
        addDescriptionBuyinColumns();
        // This runs only if every column was added without an exception, so a failed step leaves
        // the version number unchanged.
        updateSchemaVersion(database);
        long end = System.currentTimeMillis();
        // Integer division rounds down, so 1999 ms is logged as 1 second.
        Log.info("Schema update completed in " + ((end - start) / 1000) + " seconds");
    }

    private void addDescriptionBuyinColumns() {
        @SuppressWarnings("unchecked") ArrayList<String> tableNames = Lists.newArrayList(
                "Tournament",
                "TournamentPlayerHand",
                "TournamentHeroHand",
                "TournamentHeroSummary"
        );
        for (String tableName : tableNames) {
            // Checking for the column first lets the step run again on a partly updated database
            // without repeating an ALTER.
            if (!hasColumn(database, tableName, "descriptionBuyin")) {
                logStep("Adding new column 'descriptionBuyin' to " + tableName);
                addMissingColumns(database, tableName, COLUMNS);
            }
        }
    }
}
