/*
 * Rebuilds the pokertable_playmoney_idx index on PokerTable.isplaymoney, then records schema
 * version 35.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

public class PlayMoneyIndexUpdater extends SchemaUpdateStep
{
	
	public PlayMoneyIndexUpdater()
	{
		// Moves the schema from version 34 to 35 with weight 1.
		super(34, 35, 1);
	}

	@Override
	public void applyUpdate()
	{
		final JdbcTemplate jdbcTemplate;
	    synchronized( DatabaseServer.getInstance())
	    {
	        jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplate();
	    }
	    
	    final TransactionalDataSource dataSource = jdbcTemplate.getTransactionManager();
	    
	    createPlayMoneyIndex(dataSource);
	    
	    updateSchemaVersion(jdbcTemplate);
	}
	
	private void createPlayMoneyIndex(TransactionalDataSource dataSource)
	{
		Log.info("***** Add new index ");
        // The drop happens first, so a rerun creates the index again instead of failing on an
        // existing name.
        dataSource.execute("DROP INDEX IF EXISTS pokertable_playmoney_idx");
        dataSource.execute("Create index pokertable_playmoney_idx on PokerTable (isplaymoney);");
	}
}
