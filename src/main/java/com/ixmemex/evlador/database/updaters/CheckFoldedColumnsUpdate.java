/*
 * Adds thirteen INTEGER statistic columns, listed in newColumns, to the four hero and HUD summary
 * tables, then records the schema version and logs the elapsed time. applyUpdate fetches the
 * JdbcTemplate into a field under the DatabaseServer lock, and addCheckFoldedColumns then reads
 * that field, so the fetch must run first.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.util.ArrayList;

public class CheckFoldedColumnsUpdate extends SchemaUpdateStep {

    public CheckFoldedColumnsUpdate() {
        super(44, 45, 4);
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

        addCheckFoldedColumns();

        updateSchemaVersion(database);

        // Integer division truncates the elapsed milliseconds, so a 2500 ms run is logged as 2
        // seconds.
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    /**
     * Pairs of column name and SQL type, passed as a whole to addMissingColumns for each summary
     * table.
     */
    static final String[][] newColumns = {
            {"called_three_bet_in_position_op", "INTEGER"},
            {"called_three_bet_in_position", "INTEGER"},
            {"called_three_bet_out_of_position_op", "INTEGER"},
            {"called_three_bet_out_of_position", "INTEGER"},
            {"called_three_bet_op", "INTEGER"},
            {"check_folded_flop_op", "INTEGER"},
            {"check_folded_turn_op", "INTEGER"},
            {"check_folded_river_op", "INTEGER"},
            {"check_folded_op", "INTEGER"},
            {"check_folded_flop", "INTEGER"},
            {"check_folded_turn", "INTEGER"},
            {"check_folded_river", "INTEGER"},
            {"limped_op", "INTEGER"},
    };

    private void addCheckFoldedColumns() {

        ArrayList<String> summaryTables = Lists.newArrayList("RingGameHeroSummary", "RingGamePlayerHudSummary", "TournamentHeroSummary", "TournamentPlayerHudSummary");
        for (String summaryTableName : summaryTables) {
            // The last entry, limped_op, alone decides whether a table is touched, so a table that
            // already has it gets none of the other twelve columns from this step.
            if (!hasColumn(database, summaryTableName, "limped_op")) {
                logStep("Adding new columns (check_folded related) to " + summaryTableName);
                addMissingColumns(database, summaryTableName, newColumns);
            }
        }
    }
}
