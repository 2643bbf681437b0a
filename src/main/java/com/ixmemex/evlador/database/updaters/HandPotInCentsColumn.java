/*
 * Adds a BIGINT potInCents column to Hand through the base class's addMissingColumns, then records
 * the new schema version; applyUpdate only fetches the template, logs the step and times the work.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;

/**
 * Adds the potInCents column to the Hand table.
 */
public class HandPotInCentsColumn extends SchemaUpdateStep {

    static final String handTable = "Hand";
    static final String potColumn = "potInCents";
    static final String potType = "BIGINT";

    public HandPotInCentsColumn() {
        super(74, 75, 1);
    }

    @Override
    public void applyUpdate() {
        long start = System.currentTimeMillis();
        JdbcTemplate jdbcTemplate;

        synchronized (DatabaseServer.getInstance()) {
            jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplateNoWait();
        }

        logStep("Adding new column '" + potColumn + "' to " + handTable);
        addPotColumn(jdbcTemplate);

        // Elapsed milliseconds are divided by 1000 with integer division, so 1999 ms is logged as
        // 1 second.
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - start) / 1000) + " seconds");
    }

    void addPotColumn(JdbcTemplate jdbcTemplate) {
        // One name-and-type pair is passed, in the two-element form that addMissingColumns takes.
        addMissingColumns(jdbcTemplate, handTable, new String[][]{{potColumn, potType}});
        updateSchemaVersion(jdbcTemplate);
    }

}
