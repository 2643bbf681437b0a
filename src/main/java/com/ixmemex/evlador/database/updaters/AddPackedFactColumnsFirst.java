/*
 * Adds one INTEGER DEFAULT 0 NOT NULL column for each HandPlayerFact whose packed field bit is
 * from 206 to 237 to each HUD summary table that exists. It also adds a BIGINT factspacked5 column
 * to every hand table. HUD tables that hasTable does not find are skipped, and a failed lookup
 * becomes an IllegalStateException naming the table. The hudTables, handTables, integerColumnType
 * and buildAddColumnSql members are also used by the Second and Third packed fact steps,
 * AddBrandColumn and AddStackColumns.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import com.evlador.db.errors.DataAccessException;
import java.util.ArrayList;
import java.util.List;

/**
 * Add the fact columns for packed field bits 206-237 to the HUD summary tables that exist, and the
 * factspacked5 column to the hand tables.
 */
public class AddPackedFactColumnsFirst extends SchemaUpdateStep {
    /**
     * Both bounds are inclusive, covering the 32 bits 206 to 237.
     */
    static final int firstPackedBit = 206;

    static final int lastPackedBit = 237;

    /**
     * Shared with AddPackedFactColumnsSecond and AddPackedFactColumnsThird, which loop over the
     * same tables.
     */
    static final List<String> hudTables = Lists.newArrayList(
            "RingGameHeroSummary",
            "TournamentHeroSummary",
            "RingGamePlayerHudSummary",
            "TournamentPlayerHudSummary",
            "VillainHeroHudViewSummary"
    );

    /**
     * Shared with AddBrandColumn and AddStackColumns, and unlike hudTables not checked for
     * existence before columns are added.
     */
    static final List<String> handTables = Lists.newArrayList(
            "RingGameHeroHand",
            "RingGamePlayerHand",
            "TournamentHeroHand",
            "TournamentPlayerHand"
    );

    /**
     * The default of 0 lets a NOT NULL column be added to tables that already hold rows.
     */
    static final String integerColumnType = "INTEGER DEFAULT 0 NOT NULL";

    static final String packedFactColumn = "factspacked5";

    static final String bigintColumnType = "BIGINT DEFAULT 0 NOT NULL";

    private JdbcTemplate database;

    private TransactionalDataSource statement;

    public AddPackedFactColumnsFirst() {
        // The weight counts every HUD table, including ones skipped as absent: with 32 facts in
        // range it is 32 × 5 + 4 = 164.
        super(63, 64, packedColumnNames().size() * hudTables.size() + handTables.size());
    }

    @Override
    public void applyUpdate() {
        long startTime = System.currentTimeMillis();
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            statement = database.getTransactionManager();
        }

        for (String tableName : hudTables) {
            // An absent HUD table is passed over without logging, so the logged steps can fall
            // short of the weight.
            if (!tableExists(tableName)) {
                continue;
            }

            // packedColumnNames is rebuilt from HandPlayerFact.values() for each table visited.
            for (String columnName : packedColumnNames()) {
                addColumnIfMissing(tableName, columnName, integerColumnType);
            }
        }

        for (String handTable : handTables) {
            addColumnIfMissing(handTable, packedFactColumn, bigintColumnType);
        }

        updateSchemaVersion(database);
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    /**
     * Wraps a failed table lookup in an IllegalStateException that names the table.
     */
    private boolean tableExists(String tableName) {
        try {
            return hasTable(database, tableName);
        } catch (DataAccessException e) {
            throw new IllegalStateException("Could not tell whether " + tableName + " exists", e);
        }
    }

    private void addColumnIfMissing(String table, String columnName, String definition) {
        // Only a missing column is logged and added.
        if (hasColumn(database, table, columnName)) {
            return;
        }

        logStep("Adding new column '" + columnName + "' to " + table);
        statement.execute(buildAddColumnSql(table, columnName, definition));
    }

    /**
     * Builds the same text as AddHandVerificationColumns.buildAddColumnSql. The Second and Third
     * steps call this copy.
     */
    static String buildAddColumnSql(String tableName, String columnName, String columnDefinition) {
        return "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnDefinition;
    }

    /** The columns added by this step, in packed field bit order. **/
    static List<String> packedColumnNames() {
        // Collects every fact in range, sorts by bit, then maps each to its column name. An empty
        // range gives an empty list, and the weight is then just the 4 hand tables.
        List<HandPlayerFact> packedFacts = new ArrayList<>();

        for (HandPlayerFact fact : HandPlayerFact.values()) {
            int bit = fact.getDatabasePackedFieldBit();
            if (bit >= firstPackedBit && bit <= lastPackedBit) {
                packedFacts.add(fact);
            }
        }
        // List.sort is stable, so two facts sharing a bit keep their enum order.
        packedFacts.sort((first, second) -> Integer.compare(first.getDatabasePackedFieldBit(), second.getDatabasePackedFieldBit()));

        List<String> columnNames = new ArrayList<>(packedFacts.size());
        for (HandPlayerFact fact : packedFacts) {
            columnNames.add(fact.getDatabaseColumn());
        }
        return columnNames;
    }
}
