/*
 * Moves the schema from 34 to 35 by rebuilding one index on PokerTable.isplaymoney and then
 * writing the new version. The drop-then-create pair makes the step repeatable, since an existing
 * index is replaced instead of making CREATE INDEX fail.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;
import com.evlador.parser.logger.Log;

public class SchemaUpgrade34To35 extends SchemaUpgradeStep {

    public SchemaUpgrade34To35() {
        // totalSteps is 1, the denominator shown in the worker's progress message.
        super(34, 35, 1);
    }

    @Override
    public void applyUpgrade() {
        DatabaseTemplate queryRunner;
        synchronized (DatabaseServer.getInstance()) {
            queryRunner = DatabaseServer.getInstance().getQueryRunner();
        }
        JdbcTemplate jdbcTemplate = queryRunner.getJdbcTemplate();

        addPlayMoneyIndex(jdbcTemplate);

        updateSchemaVersion(queryRunner);
    }

    private void addPlayMoneyIndex(JdbcTemplate jdbcTemplate) {
        Log.info("***** Add new index ");
        jdbcTemplate.execute("DROP INDEX IF EXISTS pokertable_playmoney_idx");
        jdbcTemplate.execute("Create index pokertable_playmoney_idx on PokerTable (isplaymoney);");
    }

}
