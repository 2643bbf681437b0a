/*
 * Adds the isVerified, isInvalid and invalidReason columns to the four hand tables, skipping any
 * column already present. The nested loop visits each table and each column definition and passes
 * it to addColumnIfMissing, which builds the ALTER TABLE text with buildAddColumnSql.
 * AddBrandColumn and AddStackColumns also use that builder.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.util.List;

/**
 * Add the columns used to record verification of imported hands.
 */
public class AddHandVerificationColumns extends SchemaUpdateStep {
    /**
     * The same four table names as AddPackedFactColumnsFirst.handTables, kept in a separate
     * private list.
     */
    private static final List<String> handTables = Lists.newArrayList(
            "RingGameHeroHand",
            "RingGamePlayerHand",
            "TournamentHeroHand",
            "TournamentPlayerHand"
    );

    private JdbcTemplate database;
    private TransactionalDataSource statement;

    public AddHandVerificationColumns() {
        // The weight is 4 tables × 3 columns = 12, the most steps addColumnIfMissing can log.
        super(62, 63, handTables.size() * handColumnDefinitions().length);
    }

    @Override
    public void applyUpdate() {
        long startTime = System.currentTimeMillis();
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            statement = database.getTransactionManager();
        }

        for (String tableName : handTables) {
            for (String[] columnDefinition : handColumnDefinitions()) {
                addColumnIfMissing(tableName, columnDefinition[0], columnDefinition[1]);
            }
        }

        updateSchemaVersion(database);
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    /**
     * A present column returns before logStep, so only added columns are counted as steps.
     */
    private void addColumnIfMissing(String tableName, String columnName, String columnDefinition) {
        if (hasColumn(database, tableName, columnName)) {
            return;
        }

        logStep("Adding new column '" + columnName + "' to " + tableName);
        statement.execute(buildAddColumnSql(tableName, columnName, columnDefinition));
    }

    /**
     * Plain concatenation: for example ("RingGameHeroHand", "isVerified", "BOOLEAN DEFAULT FALSE
     * NOT NULL") gives "ALTER TABLE RingGameHeroHand ADD COLUMN isVerified BOOLEAN DEFAULT FALSE
     * NOT NULL".
     */
    static String buildAddColumnSql(String tableName, String columnName, String columnDefinition) {
        return "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnDefinition;
    }

    /**
     * Each row is {column name, SQL type}. The DEFAULT FALSE gives existing rows a value for the
     * NOT NULL columns. A new array is built on every call.
     */
    static String[][] handColumnDefinitions() {
        return new String[][]{
                new String[]{"isVerified", "BOOLEAN DEFAULT FALSE NOT NULL"},
                new String[]{"isInvalid", "BOOLEAN DEFAULT FALSE NOT NULL"},
                new String[]{"invalidReason", "VARCHAR(255)"}
        };
    }
}
