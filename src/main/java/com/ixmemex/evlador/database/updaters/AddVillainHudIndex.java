/*
 * Creates the vhhvs_villain_idx index on VillainHeroHudViewSummary, keyed on the villain player id
 * and five game filters. It skips creation when the index already exists or the table is absent.
 * Each of the three paths logs one step. An SQLException is logged and rethrown as a
 * RuntimeException, which leaves the schema version unchanged.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.SQLException;

/**
 * Add the index backing the villain-targeted HUD lookup.
 */
public class AddVillainHudIndex extends SchemaUpdateStep {
    /**
     * The name is used for both the hasIndex check and the CREATE INDEX, so changing it makes
     * existing databases get a second index.
     */
    private static final String villainIndexName = "vhhvs_villain_idx";

    private JdbcTemplate database;
    private TransactionalDataSource statement;

    public AddVillainHudIndex() {
        // One logged step: each of the three paths through createVillainIndex calls logStep exactly
        // once.
        super(59, 60, 1);
    }

    @Override
    public void applyUpdate() {
        long startTime = System.currentTimeMillis();
        // The template and transaction manager are fetched while holding the server instance's
        // monitor.
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
            statement = database.getTransactionManager();
        }

        try {
            createVillainIndex();
        } catch (SQLException e) {
            final String msg = "Could not create the villain HUD lookup index.";
            Log.error(msg, e);
            throw new RuntimeException(msg, e);
        }
        updateSchemaVersion(database);
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    private void createVillainIndex() throws SQLException {
        // Skip when the index already exists, or when the table it covers is absent.
        if (hasIndex(database, villainIndexName)) {
            Log.info("Index " + villainIndexName + " already present, skipping.");
            logStep("Villain HUD lookup index already present.");
            return;
        }
        // A missing table would make CREATE INDEX fail, so it is only warned about and counted as
        // the step.
        if (!hasTable(database, "VillainHeroHudViewSummary")) {
            Log.warning("VillainHeroHudViewSummary does not exist; skipping " + villainIndexName + ".");
            logStep("Villain HUD table absent, index skipped.");
            return;
        }
        // villainplayerid leads the composite key, so lookups that filter on the villain id can
        // use the index.
        final String indexSql = "CREATE INDEX " + villainIndexName +
                " ON VillainHeroHudViewSummary (villainplayerid, isTournament, isplaymoney, iszoompoker, tableSize, gametypeid)";
        statement.execute(indexSql);
        logStep("Created the villain HUD lookup index.");
    }
}
