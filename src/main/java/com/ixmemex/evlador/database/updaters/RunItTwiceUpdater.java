/*
 * Adds an isRunItTwice boolean column, not null with default FALSE, to two ring-game hand tables,
 * then records the schema version. apply gets a JdbcTemplate from the shared DatabaseServer under
 * its monitor, adds the column only to tables that lack it, and logs the elapsed seconds.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.util.List;

public class RunItTwiceUpdater extends SchemaUpdate {

    /**
     * NOT NULL with DEFAULT FALSE gives every row already in the table the value false when the
     * column is added.
     */
    static final String[][] RUN_IT_TWICE_COLUMN = {
            {"isRunItTwice", "BOOLEAN DEFAULT FALSE NOT NULL"},
    };

    private JdbcTemplate database;
    private TransactionalDataSource session;
    private Connection connection;

    public RunItTwiceUpdater() {
        super(51, 52, 2);
    }

    @Override
    public void apply() {
        long start = System.currentTimeMillis();

        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            session = database.getTransactionManager();
        }
        addColumns();
        // Recorded only after both tables are handled, so a failure leaves the version unchanged
        // for a rerun.
        updateSchemaVersion(database);

        Log.info("Schema update completed in " + (System.currentTimeMillis() - start) / 1000L + " seconds");
    }

    private void addColumns() {
        List<String> tables = Lists.newArrayList("RingGameHeroHand", "RingGamePlayerHand");

        for (String table : tables) {
            // The existence check lets the update run again without trying to add the column
            // twice.
            if (!columnExists(database, table, "isRunItTwice")) {
                logStep("Adding new column 'isRunItTwice' to " + table);
                addMissingColumns(database, table, RUN_IT_TWICE_COLUMN);
            }
        }
    }
}
