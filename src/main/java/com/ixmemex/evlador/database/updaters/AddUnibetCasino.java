/*
 * Adds casino id 19 to the Casino table, moving the schema from 60 to 61. applyUpdate takes the
 * template and its transaction manager, inserts the row unless it is already there, and then
 * records the new version. A rerun finds the row and only logs.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;

public class AddUnibetCasino extends SchemaUpdateStep {
    private JdbcTemplate database;
    private TransactionalDataSource statement;
    private Connection connection;


    public AddUnibetCasino() {
        // The weight of 1 matches the single logStep call at the end of addUnibetToCasinoTable.
        super(60, 61, 1);
    }

    @Override
    public void applyUpdate() {
        long startTime = System.currentTimeMillis();
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            statement = database.getTransactionManager();
        }

        // The insert runs first, so if it throws, updateSchemaVersion is never reached and the
        // version is not advanced.
        addUnibetToCasinoTable();
        updateSchemaVersion(database);
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    /**
     * The row is inserted on any count other than 1, not just on 0; a count of exactly 1 skips the
     * insert.
     */
    private void addUnibetToCasinoTable() {
        // First check if already updated
        if(statement.queryForInt("SELECT count(*) FROM Casino where casinoid = 19") != 1)
        {
            final String sql = "INSERT INTO Casino (casinoid, name) VALUES (19, 'Unibet Poker')";
            statement.execute(sql);
            Log.info("Added Unibet to casino table.");
        }
        else
        {
            Log.info("Casino table already updated, Ubibet already added");
        }
        // Logged on both branches so the step count stays at one.
        logStep("Casino table updated.");
    }
}
