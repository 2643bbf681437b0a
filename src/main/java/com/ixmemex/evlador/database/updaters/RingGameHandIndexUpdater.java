/*
 * Rebuilds the composite index RHH_IDX_4 on RINGGAMEHEROHAND, then records schema version 36.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

public class RingGameHandIndexUpdater extends SchemaUpdateStep {
	
	public RingGameHandIndexUpdater() {
		// Moves the schema from version 35 to 36 with weight 1.
		super(35, 36, 1);
	}
	
	@Override
	public void applyUpdate() {
		final JdbcTemplate jdbcTemplate;
	    synchronized( DatabaseServer.getInstance()) {
	        jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplate();
	    }
	    
	    final TransactionalDataSource dataSource = jdbcTemplate.getTransactionManager();
	    
	    createRingGameHandIndex(dataSource);
	    
	    updateSchemaVersion(jdbcTemplate);
	}
	
	private void createRingGameHandIndex(TransactionalDataSource dataSource) {
        Log.info("***** Add new index ");
        // Dropping first lets the step be rerun without failing on an existing index.
        dataSource.execute("DROP INDEX IF EXISTS RHH_IDX_4");
        // Player, table size, game type, zoom and play money columns come first and start time
        // comes last, in descending order.
        dataSource.execute("CREATE INDEX RHH_IDX_4 ON RINGGAMEHEROHAND\n"
                + "(PLAYERID, TABLESIZE, GAMETYPEID, ISZOOMPOKER, ISPLAYMONEY, STARTTIME DESC);");
    }
}
