/*
 * Creates the ErrorReport table, which holds one row per report hash with casino, file, user,
 * system and text details plus upload bookkeeping. It then records the schema version and logs the
 * elapsed whole seconds.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;

public class ErrorReportTableUpdate extends SchemaUpdateStep {

    public ErrorReportTableUpdate() {
        super(47, 48, 1);
    }

    private JdbcTemplate database;
    private TransactionalDataSource statements;
    private Connection connection;

    @Override
    public void applyUpdate() {

        long startTime = System.currentTimeMillis();
        synchronized (DatabaseServer.getInstance()) {
            // Only the template fetch is under the DatabaseServer lock; createErrorReportTable
            // reads the database field set here, so this assignment must come first.
            database = DatabaseServer.getInstance().getJdbcTemplate();
        }

        createErrorReportTable();

        updateSchemaVersion(database);

        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    private void createErrorReportTable() {

        logStep("Creating database table for error reports.");
        // IF NOT EXISTS leaves an existing table untouched on a rerun. With hash as the primary
        // key, a second row with the same hash is rejected. upload_attempts starts at 0, and
        // uploaded stays null until it is set.
        database.getTransactionManager().execute("" +
                "CREATE TABLE IF NOT EXISTS ErrorReport (" +
                " hash varchar(40) NOT NULL," +
                " casinoid INTEGER," +
                " filename VARCHAR(300) NOT NULL," +
                " app_name varchar(50) NOT NULL," +
                " username VARCHAR(50) NOT NULL," +
                " system_info VARCHAR(2000) NOT NULL," +
                " error_text VARCHAR(5000) NOT NULL," +
                " handhistory_text VARCHAR(5000) NOT NULL," +
                " created DATETIME DEFAULT NOW()," +
                " uploaded DATETIME," +
                " upload_attempts INTEGER DEFAULT 0," +
                " PRIMARY KEY (hash));\n");

    }
}
