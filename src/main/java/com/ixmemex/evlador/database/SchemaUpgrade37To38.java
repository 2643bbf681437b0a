/*
 * Moves the schema from 37 to 38 and then records version 38. It adds 24 INTEGER counter columns
 * (uopfr_* and fourbet_*, plus their opportunity variants) to ten ring-game and tournament hand
 * and summary tables. Tables that already have the columns are skipped, so the step can be rerun
 * after a partial failure without duplicate-column errors.
 */
package com.ixmemex.evlador.database;

import com.google.common.collect.Lists;
import com.evlador.database.DatabaseTemplate;

import java.util.List;

public class SchemaUpgrade37To38 extends SchemaUpgradeStep {

    public SchemaUpgrade37To38() {
        // totalSteps is 35; the worker shows currentStep against it in its progress text.
        super(37, 38, 35);
    }

    @Override
    public void applyUpgrade() {
        DatabaseTemplate queryRunner;
        synchronized (DatabaseServer.getInstance()) {
            queryRunner = DatabaseServer.getInstance().getQueryRunner();
        }

        // add column to record U.O.P.F.R. hands
        addUopfrColumns(queryRunner);

        updateSchemaVersion(queryRunner);
    }

    private void addUopfrColumns(DatabaseTemplate queryRunner) {
        com.evlador.database.JdbcTemplate jdbcTemplate = queryRunner.getJdbcTemplate();
        List<String> tableNames = Lists.newArrayList("RingGamePlayerHand", "RingGameHeroHand", "RingGamePlayerSummary",
                "RingGamePlayerTableSizeSummary", "RingGameHeroSummary", "TournamentPlayerHand",
                "TournamentHeroHand", "TournamentPlayerTableSizeSummary", "TournamentPlayerSummary",
                "TournamentHeroSummary");
        for (String tableName: tableNames) {
            // Only uopfr_bb is checked, as a marker for all 24 columns that the single ALTER below
            // adds at once.
            if (columnExists(queryRunner, tableName, "uopfr_bb")) {
                continue;
            }
            //language=SQL
            String sqlPart1 = "Alter table " + tableName + " add column (";
            //language=SQL
            String sql = "uopfr_bb INTEGER DEFAULT 0 NOT NULL,  uopfr_sb INTEGER DEFAULT 0 NOT NULL,  uopfr_btn INTEGER DEFAULT 0 NOT NULL,  uopfr_co INTEGER DEFAULT 0 NOT NULL,  uopfr_mp INTEGER DEFAULT 0 NOT NULL,  uopfr_ep INTEGER DEFAULT 0 NOT NULL,  uopfr_opportunity_bb INTEGER DEFAULT 0 NOT NULL,  uopfr_opportunity_sb INTEGER DEFAULT 0 NOT NULL,  uopfr_opportunity_btn INTEGER DEFAULT 0 NOT NULL,  uopfr_opportunity_co INTEGER DEFAULT 0 NOT NULL,  uopfr_opportunity_mp INTEGER DEFAULT 0 NOT NULL,  uopfr_opportunity_ep INTEGER DEFAULT 0 NOT NULL,  fourbet_bb INTEGER DEFAULT 0 NOT NULL,  fourbet_sb INTEGER DEFAULT 0 NOT NULL,  fourbet_btn INTEGER DEFAULT 0 NOT NULL,  fourbet_co INTEGER DEFAULT 0 NOT NULL,  fourbet_mp INTEGER DEFAULT 0 NOT NULL,  fourbet_ep INTEGER DEFAULT 0 NOT NULL,  fourbet_opportunity_bb INTEGER DEFAULT 0 NOT NULL,  fourbet_opportunity_sb INTEGER DEFAULT 0 NOT NULL,  fourbet_opportunity_btn INTEGER DEFAULT 0 NOT NULL,  fourbet_opportunity_co INTEGER DEFAULT 0 NOT NULL,  fourbet_opportunity_mp INTEGER DEFAULT 0 NOT NULL,  fourbet_opportunity_ep INTEGER DEFAULT 0 NOT NULL)";
            //language=SQL
            sql = sqlPart1 + sql;
            // Each table gets its own ALTER. A failure on one table throws before the remaining
            // tables and before the version update, and on a rerun the tables already done are
            // skipped.
            jdbcTemplate.execute(sql);
        }
    }

}
