/*
 * Gives the GGPoker hands in the database their cashouts by running GGPokerCashoutRepair with this
 * step's logStep as its progress callback. The schema version is bumped after the repair succeeds.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.sql.SQLException;

/**
 * Give the GGPoker hands held in the database their cashouts.
 */
public class AssignGgPokerCashouts extends SchemaUpdateStep {

    public AssignGgPokerCashouts() {
        // The weight is 2 logged steps.
        super(69, 70, 2);
    }

    @Override
    public void applyUpdate() {
        final JdbcTemplate database;
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
        }

        try {
            // Passing this::logStep lets the repair report its progress through this step.
            new GGPokerCashoutRepair(database, this::logStep).repair();
        } catch (SQLException e) {
            // The exception stops the update before updateSchemaVersion.
            throw new IllegalStateException("Could not give the GGPoker hands their cashouts", e);
        }

        updateSchemaVersion(database);
        Log.info("Schema update to 2.70 completed");
    }
}
