/*
 * Adds an INTEGER column named won_when_saw_flop to four summary tables and then records the new
 * schema version. applyUpgrade first takes the query runner and its JDBC template from
 * DatabaseServer, then alters each table in turn, and only after all of them are done calls
 * updateSchemaVersion and logs the elapsed seconds.
 */
package com.ixmemex.evlador.database;

import com.google.common.collect.Lists;
import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.sql.Connection;

/**
 * Schema step from version 50 to 51, adding won_when_saw_flop to the four summary tables.
 */
public class WonWhenSawFlopSchemaUpdate extends SchemaUpgradeStep {

    /**
     * Set by applyUpgrade before addWonWhenSawFlopColumns runs; that method reads this field and
     * template, so calling it first would find them null.
     */
    private JdbcTemplate jdbc;
    private DatabaseTemplate template;
    private Connection connection;

    public WonWhenSawFlopSchemaUpdate() {
        super(50, 51, 4);
    }

    @Override
    public void applyUpgrade() {
        long startTime = System.currentTimeMillis();
        final DatabaseServer databaseServer = DatabaseServer.getInstance();
        // The query runner and its JDBC template are fetched while holding the DatabaseServer
        // monitor. The ALTER statements that follow run outside that lock.
        synchronized (databaseServer) {
            template = databaseServer.getQueryRunner();
            jdbc = template.getJdbcTemplate();
        }
        addWonWhenSawFlopColumns();
        updateSchemaVersion(template);
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000L) + " seconds");
    }

    private void addWonWhenSawFlopColumns() {
        for (String tableName : Lists.newArrayList("RingGameHeroSummary", "RingGamePlayerHudSummary", "TournamentHeroSummary", "TournamentPlayerHudSummary")) {
            // The existence check makes the step rerunnable; tables that already have the column
            // are skipped.
            if (!columnExists(template, tableName, "won_when_saw_flop")) {
                logStep("Adding new column 'won_when_saw_flop' to " + tableName);
                jdbc.execute("ALTER TABLE " + tableName + " add column (won_when_saw_flop INTEGER)");
            }
        }
    }

}
