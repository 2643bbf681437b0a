/*
 * Adds casino id 20 with the name BetRivers to the Casino table unless a row with that id already
 * exists, then records the new schema version. applyUpdate fetches the template and its
 * transaction manager, runs the check and insert, and only then updates the version, so an
 * exception from the insert leaves the version unchanged.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;

public class BetRiversCasinoAdder extends SchemaUpdateStep {

    private JdbcTemplate jdbcTemplate;
    private TransactionalDataSource dataSource;
    private Connection connection;

    public BetRiversCasinoAdder() {
        super(73, 74, 1);
    }

    @Override
    public void applyUpdate() {
        long start = System.currentTimeMillis();
        synchronized (DatabaseServer.getInstance()) {
            jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            dataSource = jdbcTemplate.getTransactionManager();
        }

        addBetRiversToCasinoTable();
        updateSchemaVersion(jdbcTemplate);
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - start) / 1000) + " seconds");
    }

    private void addBetRiversToCasinoTable() {

        // Only an exact count of one is taken as already present; a count of zero leads to the
        // insert.
        int count = dataSource.queryForInt("SELECT count(*) FROM Casino where casinoid = 20");
        if (count == 1) {
            Log.info("Casino table already updated, Ubibet already added");
        } else {
            dataSource.execute("INSERT INTO Casino (casinoid, name) VALUES (20, 'BetRivers')");
            Log.info("Added BetRivers to casino table.");
        }

        logStep("Casino table updated.");
    }
}
