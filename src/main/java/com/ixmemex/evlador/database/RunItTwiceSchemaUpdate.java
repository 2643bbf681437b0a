/*
 * Upgrades the schema from version 51 to 52 by adding a non-null boolean isRunItTwice column,
 * false by default, to both ring-game hand tables, then records the new version. The query runner
 * comes from the shared DatabaseServer instance, and its JDBC template runs the ALTER statements.
 * Tables that already have the column are skipped, so a rerun adds nothing.
 */
package com.ixmemex.evlador.database;

import com.google.common.collect.Lists;
import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.sql.Connection;

/**
 * Schema step from version 51 to 52, flagging run-it-twice hands.
 */
public class RunItTwiceSchemaUpdate extends SchemaUpgradeStep {

    private JdbcTemplate jdbc;
    private DatabaseTemplate template;
    private Connection connection;

    public RunItTwiceSchemaUpdate() {
        super(51, 52, 2);
    }

    @Override
    public void applyUpgrade() {
        long startTime = System.currentTimeMillis();
        final DatabaseServer databaseServer = DatabaseServer.getInstance();
        synchronized (databaseServer) {
            template = databaseServer.getQueryRunner();
            jdbc = template.getJdbcTemplate();
        }
        addRunItTwiceColumns();
        // The version is written only after both tables have the column.
        updateSchemaVersion(template);
        // Integer division by 1000, so 1999 ms logs as 1 second.
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000L) + " seconds");
    }

    private void addRunItTwiceColumns() {
        for (String tableName : Lists.newArrayList("RingGameHeroHand", "RingGamePlayerHand")) {
            if (!columnExists(template, tableName, "isRunItTwice")) {
                logStep("Adding new column 'isRunItTwice' to " + tableName);
                // NOT NULL with DEFAULT FALSE means existing rows get false, so older hands never
                // read as run twice.
                jdbc.execute("ALTER TABLE " + tableName + " add column (isRunItTwice BOOLEAN DEFAULT FALSE NOT NULL)");
            }
        }
    }

}
