/*
 * Adds an INTEGER kindOverride column to Tournament through the base class's addMissingColumns and
 * then records the new schema version, with applyUpdate fetching the template under the
 * DatabaseServer instance's lock and timing the work.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;

/**
 * Adds the kindOverride column to the Tournament table.
 */
public class TournamentKindOverrideColumn extends SchemaUpdateStep {

    static final String tableName = "Tournament";
    static final String columnName = "kindOverride";
    static final String columnType = "INTEGER";

    public TournamentKindOverrideColumn() {
        super(76, 77, 1);
    }

    @Override
    public void applyUpdate() {
        long start = System.currentTimeMillis();
        JdbcTemplate jdbcTemplate;

        synchronized (DatabaseServer.getInstance()) {
            jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplateNoWait();
        }

        logStep("Adding new column '" + columnName + "' to " + tableName);
        addKindOverrideColumn(jdbcTemplate);

        Log.info("Schema update completed in " + ((System.currentTimeMillis() - start) / 1000) + " seconds");
    }

    /**
     * The version is updated only after addMissingColumns returns, so an exception from it leaves
     * the version unchanged.
     */
    void addKindOverrideColumn(JdbcTemplate jdbcTemplate) {
        addMissingColumns(jdbcTemplate, tableName, new String[][]{{columnName, columnType}});
        updateSchemaVersion(jdbcTemplate);
    }

}
