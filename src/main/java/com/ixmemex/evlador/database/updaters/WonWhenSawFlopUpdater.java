/*
 * Adds a nullable won_when_saw_flop integer column to two hero and two player HUD summary tables,
 * then records the schema version. apply gets a JdbcTemplate from the shared DatabaseServer under
 * its monitor, adds the column only where it is missing, and logs the elapsed seconds.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.util.List;

public class WonWhenSawFlopUpdater extends SchemaUpdate {

    /**
     * With no default or NOT NULL, rows already in a table get NULL in the added column.
     */
    static final String[][] WON_WHEN_SAW_FLOP_COLUMN = {
        {"won_when_saw_flop",      "INTEGER"},
    };

    private JdbcTemplate database;
    private TransactionalDataSource session;
    private Connection connection;

    public WonWhenSawFlopUpdater() {
        super(50, 51, 4);
    }

    @Override
    public void apply() {
        long start = System.currentTimeMillis();

        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            session = database.getTransactionManager();
        }
        addColumns();
        // Recorded only after all four tables are handled, so a failure leaves the version
        // unchanged.
        updateSchemaVersion(database);

        Log.info("Schema update completed in " + (System.currentTimeMillis() - start) / 1000L + " seconds");
    }

    private void addColumns() {
        List<String> tables = Lists.newArrayList("RingGameHeroSummary", "RingGamePlayerHudSummary", "TournamentHeroSummary", "TournamentPlayerHudSummary");

        for (String table : tables) {
            // The existence check lets the update run again without trying to add the column
            // twice.
            if (!columnExists(database, table, "won_when_saw_flop")) {
                logStep("Adding new column 'won_when_saw_flop' to " + table);
                addMissingColumns(database, table, WON_WHEN_SAW_FLOP_COLUMN);
            }
        }
    }
}
