/*
 * Adds a nullable INTEGER column limp_folded to each of four summary tables that lacks it. It then
 * records the schema version and logs the elapsed time in whole seconds.
 */
package com.ixmemex.evlador.database;

import com.google.common.collect.Lists;
import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.util.ArrayList;

public class LimpFoldedUpgrade extends SchemaUpgradeStep {

    private DatabaseTemplate session;
    private JdbcTemplate executor;
    private Connection connection;

    public LimpFoldedUpgrade() {
        super(46, 47, 4);
    }

    @Override
    public void applyUpgrade() {
        long startTime = System.currentTimeMillis();

        // The runner and its JdbcTemplate are read under the DatabaseServer singleton's monitor,
        // and addLimpFoldedColumns uses that stored executor.
        synchronized (DatabaseServer.getInstance()) {
            session = DatabaseServer.getInstance().getQueryRunner();
            executor = session.getJdbcTemplate();
        }

        addLimpFoldedColumns();
        updateSchemaVersion(session);

        Log.info("Schema update completed in " + (System.currentTimeMillis() - startTime) / 1000 + " seconds");
    }

    private void addLimpFoldedColumns() {
        ArrayList<String> tables = Lists.newArrayList("RingGameHeroSummary", "RingGamePlayerHudSummary", "TournamentHeroSummary", "TournamentPlayerHudSummary");
        for (String tableName : tables) {
            // The check is made per table, so a rerun adds the column only where it is still
            // missing and issues no ALTER for the rest.
            if (!columnExists(session, tableName, "limp_folded")) {
                logStep("Adding new column 'limp_folded' to " + tableName);
                executor.execute("ALTER TABLE " + tableName + " add column (limp_folded INTEGER)");
            }
        }
    }
}
