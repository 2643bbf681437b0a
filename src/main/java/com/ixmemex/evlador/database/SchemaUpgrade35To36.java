/*
 * Moves the schema from 35 to 36 by rebuilding index RHH_IDX_4 on RINGGAMEHEROHAND with the column
 * list below, then recording version 36.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;
import com.evlador.parser.logger.Log;

public class SchemaUpgrade35To36 extends SchemaUpgradeStep {

    public SchemaUpgrade35To36() {
        super(35, 36, 1);
    }

    @Override
    public void applyUpgrade() {
        DatabaseTemplate queryRunner;
        synchronized (DatabaseServer.getInstance()) {
            queryRunner = DatabaseServer.getInstance().getQueryRunner();
        }
        JdbcTemplate jdbcTemplate = queryRunner.getJdbcTemplate();

        // redo "RHH_IDX_4"
        recreateRingGameHeroHandIndex(jdbcTemplate);

        updateSchemaVersion(queryRunner);
    }

    private void recreateRingGameHeroHandIndex(JdbcTemplate jdbcTemplate) {
        Log.info("***** Add new index ");

        // redo "RHH_IDX_4"
        jdbcTemplate.execute("DROP INDEX IF EXISTS RHH_IDX_4");
        // The old index is dropped first, so a database that already has RHH_IDX_4 with another
        // definition ends up with this one, and a database without it does not fail on the drop.
        String sqlRhhIdx4 = "CREATE INDEX RHH_IDX_4 ON RINGGAMEHEROHAND\n" +
                "(PLAYERID, TABLESIZE, GAMETYPEID, ISZOOMPOKER, ISPLAYMONEY, STARTTIME DESC);";
        jdbcTemplate.execute(sqlRhhIdx4);
    }

}
