/*
 * Creates the HandNote table, keyed by gameid with a required note of up to 2000 characters and an
 * update timestamp, when it is missing, and then records the new schema version.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;

import com.evlador.db.errors.DataAccessException;

/**
 * Creates the HandNote table if it does not exist yet.
 */
public class HandNoteTable extends SchemaUpdateStep {

    static final String handNoteTable = "HandNote";

    public HandNoteTable() {
        super(75, 76, 1);
    }

    /**
     * The table name is a parameter, so the same DDL can be built for another name.
     */
    static String createHandNoteTableSql(String tableName) {
        return "CREATE TABLE " + tableName + " ("
                + "gameid INTEGER NOT NULL, "
                + "note VARCHAR(2000) NOT NULL, "
                + "updated TIMESTAMP NOT NULL, "
                + "PRIMARY KEY (gameid))";
    }

    @Override
    public void applyUpdate() {
        long start = System.currentTimeMillis();
        JdbcTemplate jdbcTemplate;
        synchronized (DatabaseServer.getInstance()) {
            jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplateNoWait();
        }

        logStep("Adding new table " + handNoteTable);
        createTableIfMissing(jdbcTemplate);

        Log.info("Schema update completed in " + ((System.currentTimeMillis() - start) / 1000) + " seconds");
    }

    /**
     * A DataAccessException from either the table lookup or the CREATE is rethrown as
     * IllegalStateException, so the schema version is updated only once the table was found or has
     * been made.
     */
    void createTableIfMissing(JdbcTemplate jdbcTemplate) {
        try {
            if (!hasTable(jdbcTemplate, handNoteTable)) {
                jdbcTemplate.getTransactionManager().execute(createHandNoteTableSql(handNoteTable));
            }
        } catch (DataAccessException e) {
            throw new IllegalStateException("Could not look for table " + handNoteTable, e);
        }
        updateSchemaVersion(jdbcTemplate);
    }

}
