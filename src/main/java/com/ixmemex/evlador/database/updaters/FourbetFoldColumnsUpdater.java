/*
 * Adds four nullable INTEGER columns for folding to a four-bet, in and out of position, to two
 * hero and two player HUD summary tables, then records the schema version. apply gets a
 * JdbcTemplate from the shared DatabaseServer under its monitor. addColumns visits a table when
 * any of the four columns is missing there, and the version is updated only after every table is
 * processed.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

public class FourbetFoldColumnsUpdater extends SchemaUpdate {

    /**
     * Name and SQL type pairs; with no default, rows already in a table get NULL in each added
     * column.
     */
    static final String[][] FOURBET_COLUMNS = {
            {"folded_to_fourbet_in_position_op", "INTEGER"},
            {"folded_to_fourbet_in_position", "INTEGER"},
            {"folded_to_fourbet_out_of_position_op", "INTEGER"},
            {"folded_to_fourbet_out_of_position", "INTEGER"},
    };

    private JdbcTemplate database;
    private TransactionalDataSource session;
    private Connection connection;

    public FourbetFoldColumnsUpdater() {
        super(48, 49, 16);
    }

    @Override
    public void apply() {
        long start = System.currentTimeMillis();

        // Both handles are read while holding the DatabaseServer instance's monitor, serializing
        // with other code that locks it.
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            session = database.getTransactionManager();
        }
        addColumns();
        // Runs only after addColumns returns, so a failure partway leaves the version unchanged
        // for a rerun.
        updateSchemaVersion(database);

        // Integer division truncates to whole seconds, e.g. 2500 ms logs as 2.
        Log.info("Schema update completed in " + (System.currentTimeMillis() - start) / 1000L + " seconds");
    }

    private void addColumns() {
        List<String> tables = Lists.newArrayList("RingGameHeroSummary", "RingGamePlayerHudSummary", "TournamentHeroSummary", "TournamentPlayerHudSummary");

        for (String table : tables) {
            // A table missing any of the four columns is visited, and addMissingColumns adds only
            // the columns it does not have yet.
            if (Arrays.stream(FOURBET_COLUMNS).anyMatch(column -> !columnExists(database, table, column[0]))) {

                // Each column goes through its own addMissingColumns call in array order, with a
                // log step before each; all four steps are logged whenever the table is visited.
                logStep("Adding new column 'folded_to_fourbet_in_position_op' to " + table);
                addMissingColumns(database, table, new String[][]{FOURBET_COLUMNS[0]});

                logStep("Adding new column 'folded_to_fourbet_in_position' to " + table);
                addMissingColumns(database, table, new String[][]{FOURBET_COLUMNS[1]});

                logStep("Adding new column 'folded_to_fourbet_out_of_position_op' to " + table);
                addMissingColumns(database, table, new String[][]{FOURBET_COLUMNS[2]});

                logStep("Adding new column 'folded_to_fourbet_out_of_position' to " + table);
                addMissingColumns(database, table, new String[][]{FOURBET_COLUMNS[3]});
            }
        }
    }
}
