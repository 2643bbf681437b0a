/*
 * Adds one INTEGER DEFAULT 0 NOT NULL column for each HandPlayerFact packed at bits 288 to 293 to
 * each present HUD table listed by AddPackedFactColumnsFirst, and then records the new schema
 * version. applyUpdate reports each added column through logStep, and addPackedColumnsQuietly does
 * the same work with a listener that drops the messages. packedFactColumns reads the columns from
 * the enum, and its size also drives the count given to the base constructor.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;

import com.evlador.db.errors.DataAccessException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Adds the columns of the statistics packed at bits 288 through 293 to each HUD summary table that exists.
 */
public class PackedBits288to293Columns extends SchemaUpdateStep {

    static final int firstPackedBit = 288;
    static final int lastPackedBit = 293;

    public PackedBits288to293Columns() {
        // The third argument multiplies the column count by the HUD table count, so 6 columns
        // across 4 tables gives 24.
        super(80, 81, packedFactColumns().size() * AddPackedFactColumnsFirst.hudTables.size());
    }

    @Override
    public void applyUpdate() {
        long start = System.currentTimeMillis();
        JdbcTemplate jdbcTemplate;

        synchronized (DatabaseServer.getInstance()) {
            jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplateNoWait();
        }

        addPackedColumns(jdbcTemplate, this::logStep);

        Log.info("Schema update completed in " + ((System.currentTimeMillis() - start) / 1000) + " seconds");
    }

    void addPackedColumnsQuietly(JdbcTemplate jdbcTemplate) {
        addPackedColumns(jdbcTemplate, message -> {});
    }

    private void addPackedColumns(JdbcTemplate jdbcTemplate, Consumer<String> showStep) {
        for (String table : AddPackedFactColumnsFirst.hudTables) {
            boolean tablePresent;
            try {
                // If the lookup fails the step ends with IllegalStateException and the schema
                // version stays as it was.
                tablePresent = hasTable(jdbcTemplate, table);
            } catch (DataAccessException cause) {
                throw new IllegalStateException("Could not tell whether " + table + " exists", cause);
            }
            if (!tablePresent) {
                continue;
            }
            for (String column : packedFactColumns()) {
                // Only missing columns in present tables are added, so a second run changes
                // nothing; existing rows get 0 through the DEFAULT 0 NOT NULL.
                if (!hasColumn(jdbcTemplate, table, column)) {
                    showStep.accept("Adding new column '" + column + "' to " + table);
                    jdbcTemplate.getTransactionManager().execute(
                        AddPackedFactColumnsFirst.buildAddColumnSql(table, column, "INTEGER DEFAULT 0 NOT NULL"));
                }
            }
        }
        updateSchemaVersion(jdbcTemplate);
    }

    /**
     * The database columns of the facts packed at bits firstPackedBit through lastPackedBit, in bit order.
     */
    static List<String> packedFactColumns() {
        List<HandPlayerFact> facts = new ArrayList<>();
        for (HandPlayerFact fact : HandPlayerFact.values()) {
            int bit = fact.getDatabasePackedFieldBit();
            // The range is inclusive at both ends: bits 288 and 293 are kept, 287 and 294 are not.
            if (bit >= firstPackedBit && bit <= lastPackedBit) {
                facts.add(fact);
            }
        }
        facts.sort((left, right) ->
                Integer.compare(left.getDatabasePackedFieldBit(), right.getDatabasePackedFieldBit()));

        List<String> columns = new ArrayList<>(facts.size());
        for (HandPlayerFact fact : facts) {
            columns.add(fact.getDatabaseColumn());
        }
        return columns;
    }
}
