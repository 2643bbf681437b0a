/*
 * Moves the schema from 36 to 37 by rebuilding index THH_IDX_4 on TOURNAMENTHEROHAND and then
 * recording version 37.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;
import com.evlador.parser.logger.Log;

public class SchemaUpgrade36To37 extends SchemaUpgradeStep {

    public SchemaUpgrade36To37() {
        super(36, 37, 3);
    }

    @Override
    public void applyUpgrade() {
        DatabaseTemplate queryRunner;
        synchronized (DatabaseServer.getInstance()) {
            queryRunner = DatabaseServer.getInstance().getQueryRunner();
        }
        JdbcTemplate jdbcTemplate = queryRunner.getJdbcTemplate();

        addTournamentHeroHandIndex(jdbcTemplate);

        updateSchemaVersion(queryRunner);
    }

    private void addTournamentHeroHandIndex(JdbcTemplate jdbcTemplate) {
        Log.info("***** Add new index ");
        jdbcTemplate.execute("DROP INDEX IF EXISTS THH_IDX_4");
        // Uses the same key layout as RHH_IDX_4 on the ring-game table. Dropping first lets the
        // step run again without CREATE INDEX failing on an existing name.
        String sql = "CREATE INDEX THH_IDX_4 ON TOURNAMENTHEROHAND " +
                "(playerId, tableSize, gametypeid, iszoompoker, isplaymoney, startTime DESC);";
        jdbcTemplate.execute(sql);
    }

}
