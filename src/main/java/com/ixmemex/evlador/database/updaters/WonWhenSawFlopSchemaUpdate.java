/*
 * Moves the schema from 50 to 51 by adding a nullable integer won_when_saw_flop column to the ring
 * game and tournament hero and HUD summary tables. It then records the new version. Tables that
 * already have the column are not altered.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.util.ArrayList;

public class WonWhenSawFlopSchemaUpdate extends SchemaUpdateStep {

    /**
     * There is no default or NOT NULL here, so existing rows get NULL in the new column instead of
     * a value.
     */
    final static String[][] COLUMNS = {
            {"won_when_saw_flop", "INTEGER"},
    };

    private JdbcTemplate database;
    private TransactionalDataSource session;
    private Connection connection;

    public WonWhenSawFlopSchemaUpdate() {
        // The statement count of 4 matches the four summary tables listed in
        // addWonWhenSawFlopColumns.
        super(50, 51, 4); // 4 alter table statements
    }

    @Override
    public void applyUpdate() {
        long start = System.currentTimeMillis();
        // Both the template and the transaction manager come from the DatabaseServer instance
        // while its monitor is held.
        synchronized (DatabaseServer.getInstance()) {
            this.database = DatabaseServer.getInstance().getJdbcTemplate();
            this.session = database.getTransactionManager();
        }
        addWonWhenSawFlopColumns();
        // This is reached only after all four tables have been checked and altered without an
        // exception.
        updateSchemaVersion(database);
        long end = System.currentTimeMillis();
        Log.info("Schema update completed in " + ((end - start) / 1000) + " seconds");
    }

    private void addWonWhenSawFlopColumns() {
        @SuppressWarnings("unchecked") ArrayList<String> tableNames = Lists.newArrayList(
                "RingGameHeroSummary",
                "RingGamePlayerHudSummary",
                "TournamentHeroSummary",
                "TournamentPlayerHudSummary"
        );
        for (String tableName : tableNames) {
            // The existence check means a rerun after a partial failure alters only the tables
            // that still lack the column.
            if (!hasColumn(database, tableName, "won_when_saw_flop")) {
                logStep("Adding new column 'won_when_saw_flop' to " + tableName);
                addMissingColumns(database, tableName, COLUMNS);
            }
        }
    }
}
