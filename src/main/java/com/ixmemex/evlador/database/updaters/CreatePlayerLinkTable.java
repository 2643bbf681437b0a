/*
 * Creates an empty PlayerLink table and its personid index if no such table exists, then logs one
 * step and bumps the schema version. A DataAccessException from the lookup or the creation becomes
 * an IllegalStateException, so the version is bumped only on success.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;

import com.evlador.db.errors.DataAccessException;

/**
 * Create the PlayerLink table, which maps a player id to a person id, with an index on the
 * person id. The table is created empty.
 */
public class CreatePlayerLinkTable extends SchemaUpdateStep {

    /**
     * playerid is the primary key, so a player maps to at most one person. A person may have many
     * players.
     */
    static final String createPlayerLinkSql =
            "CREATE TABLE PlayerLink (" +
                    "playerid INTEGER NOT NULL PRIMARY KEY, " +
                    "personid INTEGER NOT NULL)";

    static final String createPlayerLinkIndexSql =
            "CREATE INDEX idx_playerlink_person ON PlayerLink (personid)";

    public CreatePlayerLinkTable() {
        super(66, 67, 1);
    }

    @Override
    public void applyUpdate() {
        final JdbcTemplate database;
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
        }

        try {
            // The index is created only along with the table, so an existing table is left exactly
            // as it is.
            if (!hasTable(database, "PlayerLink")) {
                database.getTransactionManager().execute(createPlayerLinkSql);
                database.getTransactionManager().execute(createPlayerLinkIndexSql);
            }
        } catch (DataAccessException e) {
            throw new IllegalStateException("Could not create the PlayerLink table", e);
        }
        // Logged whether or not the table was created, matching the weight of 1.
        logStep("Created PlayerLink table");

        updateSchemaVersion(database);
        Log.info("Schema update to 2.67 completed");
    }
}
