/*
 * Adds an INTEGER DEFAULT 0 NOT NULL column for each HandPlayerFact whose packed field bit is from
 * 238 to 267 to each HUD summary table in AddPackedFactColumnsFirst.hudTables that exists. A table
 * that hasTable does not find is skipped, and a failed lookup becomes an IllegalStateException
 * naming the table. Columns already present are left alone, and the schema version is bumped after
 * all tables.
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
 * Add the fact columns for packed field bits 238-267 to the HUD summary tables that exist.
 */
public class AddPackedFactColumnsSecond extends SchemaUpdateStep {
    /**
     * Inclusive bounds starting just after AddPackedFactColumnsFirst's last bit, 237, so the two
     * steps never pick the same fact.
     */
    static final int firstPackedBit = 238;

    static final int lastPackedBit = 267;

    private JdbcTemplate database;

    private TransactionalDataSource statement;

    public AddPackedFactColumnsSecond() {
        // The weight counts every listed HUD table: with 30 facts in range, 30 × 5 = 150, even if
        // some tables are later skipped.
        super(64, 65, packedColumnNames().size() * AddPackedFactColumnsFirst.hudTables.size());
    }

    @Override
    public void applyUpdate() {
        long startTime = System.currentTimeMillis();
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            statement = database.getTransactionManager();
        }

        for (String tableName : AddPackedFactColumnsFirst.hudTables) {
            // Absent tables are skipped without a logged step.
            if (!tableExists(tableName)) {
                continue;
            }

            for (String columnName : packedColumnNames()) {
                // The column list is rebuilt for each table. Only a missing column is logged and
                // added.
                if (!hasColumn(database, tableName, columnName)) {
                    logStep("Adding new column '" + columnName + "' to " + tableName);
                    // Shares the SQL builder and the INTEGER DEFAULT 0 NOT NULL type with the
                    // first packed fact step.
                    statement.execute(AddPackedFactColumnsFirst.buildAddColumnSql(tableName, columnName,
                            AddPackedFactColumnsFirst.integerColumnType));
                }
            }
        }

        updateSchemaVersion(database);
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    /**
     * A failed lookup aborts the update before updateSchemaVersion, with the table named in the
     * message.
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
        // Filters HandPlayerFact.values() to the bit range, sorts by bit, and maps each fact to
        // its column name. The sort is stable, so facts sharing a bit keep their enum order.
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
