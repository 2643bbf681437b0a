/*
 * Rebuilds the composite index THH_IDX_4 on TOURNAMENTHEROHAND, then records schema version 37.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

public class TournamentHandIndexUpdater extends SchemaUpdateStep {

	public TournamentHandIndexUpdater() {
		// Moves the schema from version 36 to 37 with weight 3.
		super(36, 37, 3);
	}

	@Override
	public void applyUpdate() {
		final JdbcTemplate jdbcTemplate;
	    synchronized( DatabaseServer.getInstance()) {
	        jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplate();
	    }
	    
	    final TransactionalDataSource dataSource = jdbcTemplate.getTransactionManager();
	    
	    createTournamentHandIndex(dataSource);
	    
	    updateSchemaVersion(jdbcTemplate);
	}
	
	private void createTournamentHandIndex(TransactionalDataSource dataSource) {
        Log.info("***** Add new index ");
        // Dropping first lets the step be rerun without failing on an existing index.
        dataSource.execute("DROP INDEX IF EXISTS THH_IDX_4");
        // Uses the same column order as RHH_IDX_4 on the ring game table: player through play
        // money, then start time in descending order.
        dataSource.execute("CREATE INDEX THH_IDX_4 ON TOURNAMENTHEROHAND "
        		+ "(playerId, tableSize, gametypeid, iszoompoker, isplaymoney, startTime DESC)"
        		+";");
    }
}
