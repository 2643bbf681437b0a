/*
 * Adds an INTEGER DEFAULT 0 NOT NULL column for each HandPlayerFact whose packed field bit is from
 * 268 to 284 to each HUD summary table in AddPackedFactColumnsFirst.hudTables that exists. Missing
 * tables are skipped, and a failed existence lookup becomes an IllegalStateException naming the
 * table. Present columns are left alone, and the schema version is bumped after the loop finishes.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import com.evlador.db.errors.DataAccessException;
import java.util.ArrayList;
import java.util.List;

/**
 * Add the fact columns for packed field bits 268-284 to the HUD summary tables that exist.
 */
public class AddPackedFactColumnsThird extends SchemaUpdateStep {
    /**
     * Inclusive bounds starting just after AddPackedFactColumnsSecond's last bit, 267, so no fact
     * is picked by both steps.
     */
    static final int firstPackedBit = 268;

    static final int lastPackedBit = 284;

    private JdbcTemplate database;

    private TransactionalDataSource statement;

    public AddPackedFactColumnsThird() {
        // The weight is facts in range × 5 tables: 17 facts would give 85, counting tables that
        // may be skipped.
        super(65, 66, packedColumnNames().size() * AddPackedFactColumnsFirst.hudTables.size());
    }

    @Override
    public void applyUpdate() {
        long startTime = System.currentTimeMillis();
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            statement = database.getTransactionManager();
        }

        for (String tableName : AddPackedFactColumnsFirst.hudTables) {
            // A missing table adds nothing and logs no step.
            if (!tableExists(tableName)) {
                continue;
            }

            for (String columnName : packedColumnNames()) {
                // The column list is rebuilt per table. Only missing columns are logged and added,
                // so reruns skip work already done.
                if (!hasColumn(database, tableName, columnName)) {
                    logStep("Adding new column '" + columnName + "' to " + tableName);
                    // Same SQL builder and INTEGER DEFAULT 0 NOT NULL type as the first and second
                    // packed fact steps.
                    statement.execute(AddPackedFactColumnsFirst.buildAddColumnSql(tableName, columnName,
                            AddPackedFactColumnsFirst.integerColumnType));
                }
            }
        }

        updateSchemaVersion(database);
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    /**
     * Converts a DataAccessException into an IllegalStateException that names the table, stopping
     * the update before the version bump.
     */
    private boolean tableExists(String tableName) {
        try {
            return hasTable(database, tableName);
        } catch (DataAccessException e) {
            throw new IllegalStateException("Could not tell whether " + tableName + " exists", e);
        }
    }

    /** The columns added by this step, in packed field bit order. */
    static List<String> packedColumnNames() {
        // Filters HandPlayerFact.values() to bits 268 to 284, sorts by bit, then maps each fact to
        // its column name. The stable sort keeps enum order for facts with the same bit.
        List<HandPlayerFact> packedFacts = new ArrayList<>();
        for (HandPlayerFact fact : HandPlayerFact.values()) {
            final int bit = fact.getDatabasePackedFieldBit();
            if (bit >= firstPackedBit && bit <= lastPackedBit) {
                packedFacts.add(fact);
            }
        }
        packedFacts.sort((a, b) -> Integer.compare(a.getDatabasePackedFieldBit(), b.getDatabasePackedFieldBit()));

        List<String> columnNames = new ArrayList<>(packedFacts.size());
        for (HandPlayerFact fact : packedFacts) {
            columnNames.add(fact.getDatabaseColumn());
        }
        return columnNames;
    }
}
