/*
 * Moves the schema from 38 to 39 by adding a PrizePool BIGINT column to five tournament tables,
 * skipping any table that already has it, then recording version 39.
 */
package com.ixmemex.evlador.database;

import com.google.common.collect.ImmutableList;
import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;

public class SchemaUpgrade38To39 extends SchemaUpgradeStep {

    public SchemaUpgrade38To39() {
        super(38, 39, 23);
    }

    @Override
    public void applyUpgrade() {
        DatabaseTemplate queryRunner;
        synchronized (DatabaseServer.getInstance()) {
            queryRunner = DatabaseServer.getInstance().getQueryRunner();
        }

        addPrizePoolColumns(queryRunner);

        updateSchemaVersion(queryRunner);
    }

    private void addPrizePoolColumns(DatabaseTemplate queryRunner) {
        JdbcTemplate jdbcTemplate = queryRunner.getJdbcTemplate();
        for (String tableName: ImmutableList.of("Tournament","TournamentHeroSummary","TournamentPlayerSummary",
                "TournamentPlayerHand", "TournamentHeroHand")) {
            if (!columnExists(queryRunner, tableName, "PrizePool")) {
                // NOT NULL with DEFAULT -1 fills every existing row with -1, so code that reads
                // PrizePool sees -1 rather than NULL for rows written before this step.
                jdbcTemplate.execute("ALTER TABLE " + tableName + " ADD PrizePool BIGINT DEFAULT -1 NOT NULL");
            }
        }
    }


}
