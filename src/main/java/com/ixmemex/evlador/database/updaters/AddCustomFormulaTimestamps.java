/*
 * Adds created and updated TIMESTAMP columns, both defaulting to CURRENT_TIMESTAMP, to the ring
 * game and tournament custom formula summary tables. Each column is added only if hasColumn does
 * not find it. An SQLException from the additions is logged and rethrown as a RuntimeException, so
 * the schema version is bumped only when all four additions succeed.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.sql.SQLException;

public class AddCustomFormulaTimestamps extends SchemaUpdateStep {
    private JdbcTemplate database;
    private TransactionalDataSource statement;
    private Connection connection;

    public AddCustomFormulaTimestamps() {
        // The last argument matches the four logStep calls in addTimestampColumns, one per column.
        super(58, 59, 4);
    }

    @Override
    public void applyUpdate() {
        // Elapsed time is measured from here and reported in whole seconds, truncated by integer
        // division.
        long startTime = System.currentTimeMillis();
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            statement = database.getTransactionManager();
        }

        // Wrapping in an unchecked exception stops applyUpdate before updateSchemaVersion, so a
        // failed run leaves the version where it was.
        try {
            addTimestampColumns();
        } catch (SQLException e) {
            final String msg = "Could not update User Custom Formula tables.";
            Log.error(msg, e);
            throw new RuntimeException(msg, e);
        }
        updateSchemaVersion(database);
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    private void addTimestampColumns() throws SQLException {
        String ringGameSql = "alter table CFRINGGAMEPLAYERSUMMARY add column created TIMESTAMP DEFAULT CURRENT_TIMESTAMP";
        String tournamentSql = "alter table CFTOURNAMENTPLAYERSUMMARY add column created TIMESTAMP DEFAULT CURRENT_TIMESTAMP";

        // for updated field
        String ringGameSql2 = "alter table CFRINGGAMEPLAYERSUMMARY add column updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP";
        String tournamentSql2 = "alter table CFTOURNAMENTPLAYERSUMMARY add column updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP";

        // The check makes a repeated run add nothing to a table that already has the column.
        if (!hasColumn(database, "CFRINGGAMEPLAYERSUMMARY", "created")) {
            statement.execute(ringGameSql);
        }
        // logStep runs whether or not the column was added, so every run logs exactly four steps,
        // as the constructor's weight expects.
        logStep("Created time fields to CFRINGGAMEPLAYERSUMMARY.");

        if (!hasColumn(database, "CFTOURNAMENTPLAYERSUMMARY", "created")) {
            statement.execute(tournamentSql);
        }
        logStep("Created time fields to CFTOURNAMENTPLAYERSUMMARY.");

        // The updated columns are handled after both created columns, in the same table order.
        if (!hasColumn(database, "CFRINGGAMEPLAYERSUMMARY", "updated")) {
            statement.execute(ringGameSql2);
        }
        logStep("Created updated fields to CFRINGGAMEPLAYERSUMMARY.");

        if (!hasColumn(database, "CFTOURNAMENTPLAYERSUMMARY", "updated")) {
            statement.execute(tournamentSql2);
        }
        logStep("Created updated fields to CFTOURNAMENTPLAYERSUMMARY.");
    }
}
