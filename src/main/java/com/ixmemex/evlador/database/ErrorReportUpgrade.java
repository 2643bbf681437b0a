/*
 * Creates the ErrorReport table if it is absent, then records the schema version through the
 * inherited updateSchemaVersion. It logs the whole step's duration in seconds.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.sql.Connection;

public class ErrorReportUpgrade extends SchemaUpgradeStep {

    private DatabaseTemplate session;
    private JdbcTemplate executor;
    private Connection connection;

    public ErrorReportUpgrade() {
        super(47, 48, 1);
    }

    @Override
    public void applyUpgrade() {
        long startTime = System.currentTimeMillis();

        // Reads the query runner while holding the DatabaseServer singleton's monitor, so the read
        // is serialized with any other code that synchronizes on that same object.
        synchronized (DatabaseServer.getInstance()) {
            session = DatabaseServer.getInstance().getQueryRunner();
        }

        createErrorReportTable();
        updateSchemaVersion(session);

        // The division is integer division and truncates, so a run of 2900 ms is logged as 2
        // seconds.
        Log.info("Schema update completed in " + (System.currentTimeMillis() - startTime) / 1000 + " seconds");
    }

    private void createErrorReportTable() {
        logStep("Creating database table for error reports.");

        // IF NOT EXISTS lets a rerun pass without error. Because hash is the primary key, two
        // reports with the same hash cannot both be stored. On insert, upload_attempts starts at 0
        // and created defaults to the current time.
        session.getJdbcTemplate().execute(
                "CREATE TABLE IF NOT EXISTS ErrorReport (" +
                        " hash varchar(40) NOT NULL, casinoid INTEGER, filename VARCHAR(300) NOT NULL," +
                        " app_name varchar(50) NOT NULL, username VARCHAR(50) NOT NULL," +
                        " system_info VARCHAR(2000) NOT NULL, error_text VARCHAR(5000) NOT NULL," +
                        " handhistory_text VARCHAR(5000) NOT NULL," +
                        " created DATETIME DEFAULT NOW(), uploaded DATETIME, upload_attempts INTEGER DEFAULT 0," +
                        " PRIMARY KEY (hash));\n");
    }
}
