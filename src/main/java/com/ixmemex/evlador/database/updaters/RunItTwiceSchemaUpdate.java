/*
 * Moves the schema from 51 to 52 by adding a not-null boolean isRunItTwice column, defaulting to
 * false, to the ring game hero and player hand tables. It then records the new version. A table
 * that already has the column is left alone.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.util.ArrayList;

public class RunItTwiceSchemaUpdate extends SchemaUpdateStep {

    /**
     * This name and type pair is the only column that addMissingColumns adds to each listed table.
     */
    final static String[][] COLUMNS = {
            {"isRunItTwice", "BOOLEAN DEFAULT FALSE NOT NULL"},
    };

    private JdbcTemplate database;
    private TransactionalDataSource session;
    private Connection connection;

    public RunItTwiceSchemaUpdate() {
        super(51, 52, 2); // 2 alter table statements
    }

    @Override
    public void applyUpdate() {
        long start = System.currentTimeMillis();
        // The JdbcTemplate and transaction manager are read under the DatabaseServer instance's
        // lock.
        synchronized (DatabaseServer.getInstance()) {
            this.database = DatabaseServer.getInstance().getJdbcTemplate();
            this.session = database.getTransactionManager();
        }
        addRunItTwiceColumns();
        // The version is written only after both tables have been handled; an exception while
        // adding a column stops the step before this.
        updateSchemaVersion(database);
        long end = System.currentTimeMillis();
        // Elapsed time is logged in whole seconds, rounded down.
        Log.info("Schema update completed in " + ((end - start) / 1000) + " seconds");
    }

    private void addRunItTwiceColumns() {
        @SuppressWarnings("unchecked") ArrayList<String> tableNames = Lists.newArrayList(
                "RingGameHeroHand",
                "RingGamePlayerHand"
        );
        for (String tableName : tableNames) {
            // Skipping tables that already have the column makes repeated runs harmless.
            if (!hasColumn(database, tableName, "isRunItTwice")) {
                logStep("Adding new column 'isRunItTwice' to " + tableName);
                addMissingColumns(database, tableName, COLUMNS);
            }
        }
    }
}
