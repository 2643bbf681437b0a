/*
 * Adds the single INTEGER column limp_folded to each of the four hero and HUD summary tables that
 * lacks it, then records the schema version and logs the elapsed whole seconds. applyUpdate must
 * set the database field before addLimpFoldedColumn reads it.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.util.ArrayList;

public class LimpFoldedColumnUpdate extends SchemaUpdateStep {

    public LimpFoldedColumnUpdate() {
        super(46, 47, 4);
    }

    private JdbcTemplate database;
    private TransactionalDataSource statements;
    private Connection connection;

    @Override
    public void applyUpdate() {

        long startTime = System.currentTimeMillis();
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplate();
            statements = database.getTransactionManager();
        }

        addLimpFoldedColumn();

        updateSchemaVersion(database);

        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    /**
     * One name-and-type pair, in the same shape addMissingColumns takes for larger column sets.
     */
    static final String[][] newColumns = {
            {"limp_folded", "INTEGER"}
    };

    private void addLimpFoldedColumn() {

        ArrayList<String> summaryTables = Lists.newArrayList("RingGameHeroSummary", "RingGamePlayerHudSummary", "TournamentHeroSummary", "TournamentPlayerHudSummary");
        for (String summaryTableName : summaryTables) {
            // The check is made per table, so tables that already have limp_folded are skipped
            // while the others are still altered.
            if (!hasColumn(database, summaryTableName, "limp_folded")) {
                logStep("Adding new column 'limp_folded' to " + summaryTableName);
                addMissingColumns(database, summaryTableName, newColumns);
            }
        }
    }
}
