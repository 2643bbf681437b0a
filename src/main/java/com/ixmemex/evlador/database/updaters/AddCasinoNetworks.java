/*
 * Inserts four casino rows with ids 13 to 16 as one schema step, then records the new schema
 * version and logs how long the step took. applyUpdate first loads the JDBC template and its
 * transaction manager into fields, and addNetworksToCasinoTable reads the transaction-manager
 * field, so the loading must happen before the insert method is called. A row count taken before
 * inserting keeps a second run from adding the rows again.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;

public class AddCasinoNetworks extends SchemaUpdateStep {

    private TransactionalDataSource executor;
    private JdbcTemplate holder;
    private Connection connection;

    public AddCasinoNetworks() {
        super(54, 55, 1);
    }

    @Override
    public void applyUpdate() {
        // The elapsed time is logged in whole seconds because integer division truncates, so 1999
        // ms is logged as 1 second.
        final long start = System.currentTimeMillis();
        // Read the template and its transaction manager under the server lock
        synchronized (DatabaseServer.getInstance()) {
            holder = DatabaseServer.getInstance().getJdbcTemplate();
            executor = holder.getTransactionManager();
        }

        addNetworksToCasinoTable();
        // This runs whether the inserts happened or were skipped, so the schema version is
        // recorded in both cases.
        updateSchemaVersion(holder);
        Log.info("Schema update completed in " + (System.currentTimeMillis() - start)/ 1000 + " seconds");
    }

    private void addNetworksToCasinoTable() {
        final String casinoCountQuery = "SELECT count(*) FROM Casino";
        int count = executor.queryForInt(casinoCountQuery);

        // Only add the new networks while the casino table still holds its original 12 rows
        if (count == 12) {
            final String addGGPoker = "INSERT INTO Casino (casinoid, name) VALUES (13, 'GGPoker')";
            final String addPaiWangLuo = "INSERT INTO Casino (casinoid, name) VALUES (14, 'PaiWangLuo')";
            final String addBetclic = "INSERT INTO Casino (casinoid, name) VALUES (15, 'Betclic')";
            final String addCoinPoker = "INSERT INTO Casino (casinoid, name) VALUES (16, 'CoinPoker')";

            executor.execute(addGGPoker);
            executor.execute(addPaiWangLuo);
            executor.execute(addBetclic);
            executor.execute(addCoinPoker);
            Log.info("Added 4 new poker networks to casino table.");
        } else {
            // Any other count skips all four inserts, for example 16 after an earlier run of this
            // step, or 11.
            Log.info("Casino table already updated, expected 12 rows, found " + count);
        }
        logStep("Casino table updated.");
    }
}
