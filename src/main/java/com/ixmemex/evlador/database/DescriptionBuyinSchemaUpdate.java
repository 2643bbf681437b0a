/*
 * Upgrades the schema from 52 to 53 by adding a descriptionBuyin column to four tournament tables.
 * applyUpgrade fetches the query runner and its JDBC template from the shared server, adds each
 * missing column, then records the new version.
 */
package com.ixmemex.evlador.database;

import com.google.common.collect.Lists;
import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.sql.Connection;

/**
 * Schema step from version 52 to 53, adding descriptionBuyin to the tournament tables.
 */
public class DescriptionBuyinSchemaUpdate extends SchemaUpgradeStep {

    private JdbcTemplate jdbc;
    private DatabaseTemplate template;
    private Connection connection;

    public DescriptionBuyinSchemaUpdate() {
        super(52, 53, 4);
    }

    @Override
    public void applyUpgrade() {
        long startTime = System.currentTimeMillis();
        final DatabaseServer databaseServer = DatabaseServer.getInstance();
        // Both fields are set under the server's lock and must be set before
        // addDescriptionBuyinColumns runs, since it uses them.
        synchronized (databaseServer) {
            template = databaseServer.getQueryRunner();
            jdbc = template.getJdbcTemplate();
        }
        addDescriptionBuyinColumns();
        // Runs only after the column loop completes.
        updateSchemaVersion(template);
        // Integer division truncates, so 1999 ms logs as 1 second.
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000L) + " seconds");
    }

    private void addDescriptionBuyinColumns() {
        for (String tableName : Lists.newArrayList("Tournament", "TournamentPlayerHand", "TournamentHeroHand", "TournamentHeroSummary")) {
            // Tables that already have the column are skipped, so a rerun does not fail on them.
            if (!columnExists(template, tableName, "descriptionBuyin")) {
                logStep("Adding new column 'descriptionBuyin' to " + tableName);
                // Existing rows receive 0 because the column is NOT NULL with a default.
                jdbc.execute("ALTER TABLE " + tableName + " add column (descriptionBuyin INTEGER DEFAULT 0 NOT NULL)");
            }
        }
    }

}
