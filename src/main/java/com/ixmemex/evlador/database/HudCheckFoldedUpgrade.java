/*
 * Adds thirteen nullable INTEGER statistics columns to each of four summary tables, skipping any
 * table that already has limped_op. It then records the schema version and logs the elapsed whole
 * seconds.
 */
package com.ixmemex.evlador.database;

import com.google.common.collect.Lists;
import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.util.ArrayList;

public class HudCheckFoldedUpgrade extends SchemaUpgradeStep {

    private DatabaseTemplate session;
    private JdbcTemplate executor;
    private Connection connection;

    public HudCheckFoldedUpgrade() {
        super(44, 45, 4);
    }

    @Override
    public void applyUpgrade() {
        long startTime = System.currentTimeMillis();

        // Both the runner and its JdbcTemplate are read under the DatabaseServer singleton's
        // monitor, and addCheckFoldedColumns uses that stored executor.
        synchronized (DatabaseServer.getInstance()) {
            session = DatabaseServer.getInstance().getQueryRunner();
            executor = session.getJdbcTemplate();
        }

        addCheckFoldedColumns();
        // This is reached only after all four tables have been handled.
        updateSchemaVersion(session);

        Log.info("Schema update completed in " + (System.currentTimeMillis() - startTime) / 1000 + " seconds");
    }

    private void addCheckFoldedColumns() {
        // The tables are processed in list order, and each is checked and altered on its own, so a
        // table that is already upgraded does not stop the others.
        ArrayList<String> tables = Lists.newArrayList("RingGameHeroSummary", "RingGamePlayerHudSummary", "TournamentHeroSummary", "TournamentPlayerHudSummary");
        for (String tableName : tables) {
            // Only limped_op is checked. If it exists, the single ALTER that adds all thirteen
            // columns is skipped for that table.
            if (!columnExists(session, tableName, "limped_op")) {
                logStep("Adding new columns (check_folded related) to " + tableName);
                executor.execute("ALTER TABLE " + tableName + " add column (called_three_bet_in_position_op     INTEGER, called_three_bet_in_position        INTEGER, called_three_bet_out_of_position_op INTEGER, called_three_bet_out_of_position    INTEGER, called_three_bet_op INTEGER, check_folded_flop_op INTEGER, check_folded_turn_op INTEGER, check_folded_river_op INTEGER, check_folded_op INTEGER, check_folded_flop INTEGER, check_folded_turn INTEGER, check_folded_river INTEGER, limped_op INTEGER )");
            }
        }
    }
}
