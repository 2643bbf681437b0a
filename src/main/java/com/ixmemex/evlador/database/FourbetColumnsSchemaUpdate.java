/*
 * Upgrades the database schema by adding four integer columns about folding to a four-bet, in and
 * out of position, to each of four summary tables, then records the new schema version through the
 * base step. applyUpgrade fetches the query runner and its JDBC template from the DatabaseServer
 * singleton, adds the columns, and only then calls updateSchemaVersion, so if any ALTER throws,
 * the version update is not reached. Columns that are already present are skipped, so rerunning
 * the step does not try to add them twice.
 */
package com.ixmemex.evlador.database;

import com.google.common.collect.Lists;
import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.sql.Connection;

public class FourbetColumnsSchemaUpdate extends SchemaUpgradeStep {

    private JdbcTemplate jdbc;
    private DatabaseTemplate template;
    private Connection connection;

    public FourbetColumnsSchemaUpdate() {
        super(48, 49, 16);
    }

    @Override
    public void applyUpgrade() {
        long startTime = System.currentTimeMillis();
        final DatabaseServer databaseServer = DatabaseServer.getInstance();
        // Both fields are read while holding the server's monitor, and both must be set before
        // addFoldedToFourbetColumns runs, because it uses them.
        synchronized (databaseServer) {
            template = databaseServer.getQueryRunner();
            jdbc = template.getJdbcTemplate();
        }
        addFoldedToFourbetColumns();
        updateSchemaVersion(template);
        // The elapsed time is truncated to whole seconds by integer division, so 1999 ms is logged
        // as 1 second.
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000L) + " seconds");
    }

    private void addFoldedToFourbetColumns() {
        // Each table name is concatenated straight into the DDL text, so only these fixed names
        // ever reach it.
        for (String tableName : Lists.newArrayList("RingGameHeroSummary", "RingGamePlayerHudSummary", "TournamentHeroSummary", "TournamentPlayerHudSummary")) {
            // Each of the four columns is checked on its own, so a table holding some but not all
            // four gets only the missing ones.
            if (!columnExists(template, tableName, "folded_to_fourbet_in_position_op")) {
                logStep("Adding new column 'folded_to_fourbet_in_position_op' to " + tableName);
                jdbc.execute("ALTER TABLE " + tableName + " add column (folded_to_fourbet_in_position_op INTEGER)");
            }

            if (!columnExists(template, tableName, "folded_to_fourbet_in_position")) {
                logStep("Adding new column 'folded_to_fourbet_in_position' to " + tableName);
                jdbc.execute("ALTER TABLE " + tableName + " add column (folded_to_fourbet_in_position INTEGER)");
            }

            if (!columnExists(template, tableName, "folded_to_fourbet_out_of_position_op")) {
                logStep("Adding new column 'folded_to_fourbet_out_of_position_op' to " + tableName);
                jdbc.execute("ALTER TABLE " + tableName + " add column (folded_to_fourbet_out_of_position_op INTEGER)");
            }

            if (!columnExists(template, tableName, "folded_to_fourbet_out_of_position")) {
                logStep("Adding new column 'folded_to_fourbet_out_of_position' to " + tableName);
                jdbc.execute("ALTER TABLE " + tableName + " add column (folded_to_fourbet_out_of_position INTEGER)");
            }
        }
    }

}
