/*
 * Adds a PrizePool BIGINT column to five tournament tables and then records schema version 39.
 * Each table is checked on its own, so a run that stopped partway adds only the missing columns.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.google.common.collect.ImmutableList;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;

public class PrizePoolColumnUpdater extends SchemaUpdateStep {

    public PrizePoolColumnUpdater() {
        // Moves the schema from version 38 to 39 with weight 23.
        super(38, 39, 23);
    }

    @Override
    public void applyUpdate() {
        final JdbcTemplate jdbcTemplate;
        synchronized( DatabaseServer.getInstance()) {
            jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplate();
        }

        addPrizePoolColumns(jdbcTemplate);

        updateSchemaVersion(jdbcTemplate);
    }

    private void addPrizePoolColumns(JdbcTemplate jdbcTemplate) {
        final TransactionalDataSource dataSource = jdbcTemplate.getTransactionManager();

        final ImmutableList<String> tableNames = ImmutableList.of( "Tournament",
                "TournamentHeroSummary",
                "TournamentPlayerSummary",
                "TournamentPlayerHand",
                "TournamentHeroHand"
        );

        for ( final String tableName : tableNames ) {
            // Checked per table, so a table that already has PrizePool is left unchanged.
            if ( !hasColumn( jdbcTemplate, tableName, "PrizePool"))
            {
                // Rows that already exist receive -1 through the default, which the NOT NULL
                // constraint needs on a populated table.
                String sqlStatement = "ALTER TABLE " + tableName + " ADD PrizePool BIGINT DEFAULT -1 NOT NULL";

                dataSource.execute( sqlStatement );
            }
        }
    }
}
