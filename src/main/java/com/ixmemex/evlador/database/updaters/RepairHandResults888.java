/*
 * Repairs the stored results of 888 hands by running Hand888ResultRepair with this step's logStep
 * as its progress callback, then bumps the schema version. An SQLException becomes an
 * IllegalStateException, leaving the version unchanged.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.sql.SQLException;

/**
 * Repair the stored results of 888 hands.
 */
public class RepairHandResults888 extends SchemaUpdateStep {

    public RepairHandResults888() {
        // The weight is 2 logged steps.
        super(68, 69, 2);
    }

    @Override
    public void applyUpdate() {
        final JdbcTemplate database;
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
        }

        try {
            // this::logStep lets the repair report its progress through this step.
            final Hand888ResultRepair repair = new Hand888ResultRepair(database, this::logStep);
            repair.repair();
        } catch (SQLException e) {
            throw new IllegalStateException("Could not repair the 888 hand results", e);
        }

        updateSchemaVersion(database);
        Log.info("Schema update to 2.69 completed");
    }
}
