/*
 * Adds a descriptionBuyin integer column, not null with default 0, to four tournament tables and
 * then records the schema version through updateSchemaVersion. apply gets a JdbcTemplate and its
 * transaction manager from the shared DatabaseServer, adds the column only where it is missing,
 * and logs the elapsed time.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.util.List;

public class DescriptionBuyinUpdater extends SchemaUpdate {

    /**
     * Each entry is a column name and its SQL type; NOT NULL with DEFAULT 0 gives rows already in
     * the table the value 0 when the column is added.
     */
    static final String[][] DESCRIPTION_BUYIN_COLUMN = {
            {"descriptionBuyin", "INTEGER DEFAULT 0 NOT NULL"},
    };

    private JdbcTemplate database;
    private TransactionalDataSource session;
    private Connection connection;

    public DescriptionBuyinUpdater() {
        super(52, 53, 4);
    }

    @Override
    public void apply() {
        long start = System.currentTimeMillis();

        // The handles are read while holding the DatabaseServer instance's monitor, so this
        // serializes with any other code that synchronizes on that instance.
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            session = database.getTransactionManager();
        }
        addColumns();
        // The version is written only after every table has the column; if adding fails, the
        // version stays unchanged and a rerun skips tables already done.
        updateSchemaVersion(database);

        // Integer division truncates, so 1999 ms logs as 1 second.
        Log.info("Schema update completed in " + (System.currentTimeMillis() - start) / 1000L + " seconds");
    }

    private void addColumns() {
        List<String> tables = Lists.newArrayList("Tournament", "TournamentPlayerHand", "TournamentHeroHand", "TournamentHeroSummary");

        for (String table : tables) {
            // Checking each table first lets the update run again without trying to add a column
            // that is already there.
            if (!columnExists(database, table, "descriptionBuyin")) {
                logStep("Adding new column 'descriptionBuyin' to " + table);
                addMissingColumns(database, table, DESCRIPTION_BUYIN_COLUMN);
            }
        }
    }
}
