/*
 * Brings a schema from version 28 to 39 in one call to applyUpdate, which fetches the server's
 * JdbcTemplate and then runs a fixed sequence. It adds flag columns to three tournament tables and
 * a file size column to handhistoryfile, rebuilds three indexes, adds 24 counter columns to ten
 * hand and summary tables and adds PrizePool to five tournament tables. Each column group sits
 * behind a hasColumn check, so a rerun after a partial failure skips groups already present, while
 * the indexes are dropped and recreated on every run. The schema version is written only at the
 * end.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.ObjectRowMapper;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;

/**
 * Takes a schema from 28 straight to 39, doing the work of the single-version steps from 34 onward
 * in one pass.
 */
public class TournamentColumnsUpdater extends SchemaUpdateStep {

	public TournamentColumnsUpdater() {
		// The 39 here is what getToVersion returns and so what updateSchemaVersion writes into the
		// property table.
		super(28, 39, 500);
	}

	@Override
	public void applyUpdate() {
        final JdbcTemplate jdbcTemplate;
        // Reads the template while holding the server instance's monitor, like the other steps, so
        // it doesn't race code that holds that monitor.
        synchronized (DatabaseServer.getInstance()) {
            jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplate();
        }
        // Statements that return nothing go through this transaction manager, while the
        // JdbcTemplate is kept for queries that return values, such as hasColumn and the
        // handhistoryfile id scan.
        final TransactionalDataSource dataSource = jdbcTemplate.getTransactionManager();
        
        // Column groups come first, including the handhistoryfile column and the rewrite of its
        // existing rows.
        updateTournamentTables(jdbcTemplate, dataSource);
        
        // None of the three index steps has a hasColumn-style guard, so each index is rebuilt on
        // every run of this step.
        createPlayMoneyIndex(dataSource);
        
        createRingGameHandIndex(dataSource);
        
        createTournamentHandIndex(dataSource);
        
        // Uses the same ten tables and the same 24 columns as UopfrColumnsUpdater, so any table
        // that already has uopfr_bb is left alone.
        addUopfrColumns(jdbcTemplate);

        addPrizePoolColumns(jdbcTemplate);
        
        // Only reached if every step above returned without throwing, so a failure leaves the old
        // version for a retry.
        updateSchemaVersion(jdbcTemplate);
	}

	private void updateTournamentTables(JdbcTemplate jdbcTemplate, TransactionalDataSource dataSource) {
	    // Each flag group is added by one multi-column ALTER, so a single marker column decides
	    // whether the whole group already exists.
	    if (!hasColumn( jdbcTemplate, "tournament", "sharkScopeSyncStatus")) {
            Log.info( "***** ALTER TABLE Tournament" );
            addTournamentFlags( dataSource );
        }

        // The hero hand statement lists sng before tiered, but since all its columns arrive in one
        // ALTER, checking tiered is enough.
        if (!hasColumn( jdbcTemplate, "TournamentHeroHand", "tiered")) {
            Log.info( "***** ALTER TABLE TournamentHeroHand" );
            addTournamentHeroHandFlags(dataSource);
        }

        if (!hasColumn( jdbcTemplate, "TournamentPlayerHand", "tiered")) {
            Log.info( "***** ALTER TABLE TournamentPlayerHand" );
            addTournamentPlayerHandFlags(dataSource);
        }

        // The lower-case table and column names still match, because hasColumn upper-cases both
        // before running the catalog query.
        if ( !hasColumn( jdbcTemplate, "handhistoryfile", "filesize" ) ) {
            Log.info("***** ALTER TABLE HandHistoryFile");
            // Gets both handles: the data source for the ALTER, and the template for the id scan
            // and the per-row delete and insert.
            addFileSizeColumn(jdbcTemplate, dataSource);
        }
	}

	/**
	 * A single-column index on PokerTable.isplaymoney.
	 */
	private void createPlayMoneyIndex(TransactionalDataSource dataSource) {
		Log.info("***** Add new index ");
		// Dropping first makes each index step rerunnable, and recreates an index whose definition
		// has changed.
		dataSource.execute("DROP INDEX IF EXISTS pokertable_playmoney_idx");
		dataSource.execute("CREATE INDEX pokertable_playmoney_idx ON PokerTable (isplaymoney);");
	}

	private void createRingGameHandIndex(TransactionalDataSource dataSource) {
		dataSource.execute("DROP INDEX IF EXISTS RHH_IDX_4");
		// Same column order as THH_IDX_4 on the tournament hero table, with the newest start time
		// first for each player, table size, game type and flag combination.
		dataSource.execute("CREATE INDEX RHH_IDX_4 ON RINGGAMEHEROHAND\n"
				+ "(PLAYERID, TABLESIZE, GAMETYPEID, ISZOOMPOKER, ISPLAYMONEY, STARTTIME DESC);");
	}

	private void createTournamentHandIndex(TransactionalDataSource dataSource) {
		Log.info("***** Add new index ");
		dataSource.execute("DROP INDEX IF EXISTS THH_IDX_4");
		dataSource.execute("CREATE INDEX THH_IDX_4 ON TOURNAMENTHEROHAND "
				+ "(playerId, tableSize, gametypeid, iszoompoker, isplaymoney, startTime DESC)"
				+ ";");
	}
	
	/**
	 * A separate copy of the array in UopfrColumnsUpdater, so an edit to one does not reach the
	 * other. DEFAULT 0 NOT NULL gives every existing row a 0.
	 */
	static final String uopfrColumns[][] = {
			{ "uopfr_bb", "INTEGER DEFAULT 0 NOT NULL" },
			{ "uopfr_sb", "INTEGER DEFAULT 0 NOT NULL" },
			{ "uopfr_btn", "INTEGER DEFAULT 0 NOT NULL" },
			{ "uopfr_co", "INTEGER DEFAULT 0 NOT NULL" },
			{ "uopfr_mp", "INTEGER DEFAULT 0 NOT NULL" },
			{ "uopfr_ep", "INTEGER DEFAULT 0 NOT NULL" },
			{ "uopfr_opportunity_bb", "INTEGER DEFAULT 0 NOT NULL" },
			{ "uopfr_opportunity_sb", "INTEGER DEFAULT 0 NOT NULL" },
			{ "uopfr_opportunity_btn", "INTEGER DEFAULT 0 NOT NULL" },
			{ "uopfr_opportunity_co", "INTEGER DEFAULT 0 NOT NULL" },
			{ "uopfr_opportunity_mp", "INTEGER DEFAULT 0 NOT NULL" },
			{ "uopfr_opportunity_ep", "INTEGER DEFAULT 0 NOT NULL" },
			{ "fourbet_bb", "INTEGER DEFAULT 0 NOT NULL" },
			{ "fourbet_sb", "INTEGER DEFAULT 0 NOT NULL" },
			{ "fourbet_btn", "INTEGER DEFAULT 0 NOT NULL" },
			{ "fourbet_co", "INTEGER DEFAULT 0 NOT NULL" },
			{ "fourbet_mp", "INTEGER DEFAULT 0 NOT NULL" },
			{ "fourbet_ep", "INTEGER DEFAULT 0 NOT NULL" },
			{ "fourbet_opportunity_bb", "INTEGER DEFAULT 0 NOT NULL" },
			{ "fourbet_opportunity_sb", "INTEGER DEFAULT 0 NOT NULL" },
			{ "fourbet_opportunity_btn", "INTEGER DEFAULT 0 NOT NULL" },
			{ "fourbet_opportunity_co", "INTEGER DEFAULT 0 NOT NULL" },
			{ "fourbet_opportunity_mp", "INTEGER DEFAULT 0 NOT NULL" },
			{ "fourbet_opportunity_ep", "INTEGER DEFAULT 0 NOT NULL" }
	
						};
	
	/**
	 * For a table without uopfr_bb, this costs one marker query plus 24 per-column queries inside
	 * addMissingColumns (25 catalog queries in all) and then up to 24 single-column ALTERs.
	 */
	private void addUopfrColumns(JdbcTemplate jdbcTemplate) {
		java.util.ArrayList<String> targetTables = Lists.newArrayList(
				"RingGamePlayerHand",
				"RingGameHeroHand",
				"RingGamePlayerSummary",
				"RingGamePlayerTableSizeSummary",
				"RingGameHeroSummary",
				"TournamentPlayerHand",
				"TournamentHeroHand",
				"TournamentPlayerTableSizeSummary",
				"TournamentPlayerSummary",
				"TournamentHeroSummary"
				);
		
		for ( String targetTable : targetTables )
		{
			// uopfr_bb comes first in the column list, so its presence is taken to mean that table
			// is already done.
			if ( hasColumn( jdbcTemplate, targetTable, "uopfr_bb"))
				continue;
			
			addMissingColumns( jdbcTemplate, targetTable, uopfrColumns );
		}
	}

	private void addTournamentPlayerHandFlags(TransactionalDataSource dataSource) {
		// One ALTER with a column list adds 22 flags, all defaulting to FALSE; tiered, which the
		// caller checks, is the first of them.
		dataSource.execute( "ALTER TABLE TournamentPlayerHand ADD (tiered BOOLEAN DEFAULT FALSE,\n"
                +"dealMade BOOLEAN DEFAULT FALSE,\n"
                +"matrix BOOLEAN DEFAULT FALSE,\n"
                +"bounty BOOLEAN DEFAULT FALSE,\n"
                +"shootout BOOLEAN DEFAULT FALSE,\n"
                +"headsUp BOOLEAN DEFAULT FALSE,\n"
                +"rebuy BOOLEAN DEFAULT FALSE,\n"
                +"doubleOrNothing  BOOLEAN DEFAULT FALSE,\n"
                +"fpp BOOLEAN DEFAULT FALSE,\n"
                +"jackpot BOOLEAN DEFAULT FALSE,\n"
                +"tripleOrNothing BOOLEAN DEFAULT FALSE,\n"
                +"winnerTakesAll  BOOLEAN DEFAULT FALSE,\n"
                +"cashout  BOOLEAN DEFAULT FALSE,\n"
                +"rush BOOLEAN DEFAULT FALSE,\n"
                +"satellite BOOLEAN DEFAULT FALSE,\n"
                +"turbo BOOLEAN DEFAULT FALSE,\n"
                +"superTurbo BOOLEAN DEFAULT FALSE,\n"
                +"deepStack BOOLEAN DEFAULT FALSE,\n"
                +"noBlindIncreases BOOLEAN DEFAULT FALSE,\n"
                +"lottery BOOLEAN DEFAULT FALSE,\n"
                +"normalSpeed  BOOLEAN DEFAULT FALSE,\n"
                +" sng BOOLEAN DEFAULT FALSE\n"
                +" );");
	}

	/**
	 * Rows are deleted and reinserted rather than updated, so each one gets a new id and the
	 * current file length, hash and modification time.
	 */
	private void addFileSizeColumn(JdbcTemplate jdbcTemplate, TransactionalDataSource dataSource ) {
        // Existing rows hold 0 from the default until the loop below replaces them.
        dataSource.execute( "ALTER TABLE handhistoryfile ADD fileSize BIGINT DEFAULT 0;" );
        // Ids are walked from 1 to the highest existing id, so gaps in the id sequence just return
        // no rows.
        final int rowCount = jdbcTemplate.queryForInt( "SELECT MAX(handhistoryfileid) FROM handhistoryfile" );
        // Rewrite every existing row so that it carries the file's current size
        for ( int i = 1; i <= rowCount; i++ ) {
            // Any id with more than one match throws before updateSchemaVersion runs, so the
            // stored version stays at its old value.
            final List<String> fileNames = loadFilenames( jdbcTemplate, i );
            if ( !fileNames.isEmpty() ) {
                if ( fileNames.size() > 1 ) {
                    throw new IllegalStateException( "More than one row in handhistoryfile table matched primary key" );
                }
                final String filename = fileNames.get( 0 );
                final File file = new File( filename );
                final long fileSize = file.length();
                // This is File.hashCode, a hash of the path, not of the file's contents; a file
                // that no longer exists gets length 0 and lastModified 0.
                int fileNameHash = file.hashCode();
                Timestamp lastModified = new Timestamp( file.lastModified() );
                // Matches on the hash and name columns rather than on id i, so every row with this
                // path is removed before the single insert below.
                jdbcTemplate.executeUpdate( "DELETE FROM HANDHISTORYFILE WHERE filenamehash = ? AND FILENAME = ?", fileNameHash, filename );
                // Only four columns are set; every other column of the new row takes its default.
                jdbcTemplate.executeUpdate( "INSERT INTO handhistoryfile (FILENAMEHASH, FILENAME, LASTMODIFIED, FILESIZE) VALUES (?, ?, ?, ?)", fileNameHash, filename, lastModified, fileSize );
            }
        }
    }

    /**
     * Returns a list rather than a single value, so the caller can tell no match, which it skips,
     * from more than one, which it rejects.
     */
    private List<String> loadFilenames( JdbcTemplate jdbcTemplate, int primaryKey ) {
        return jdbcTemplate.queryForList( "SELECT filename FROM handhistoryfile WHERE HANDHISTORYFILEID=?", new ObjectRowMapper(), primaryKey );
    }

    private void addTournamentHeroHandFlags(TransactionalDataSource dataSource) {
        // The same 22 flags as the player hand group, with sng moved to the front.
        dataSource.execute( "ALTER TABLE TournamentHeroHand ADD (sng  BOOLEAN DEFAULT FALSE, tiered BOOLEAN DEFAULT FALSE,\n"
                +"dealMade BOOLEAN DEFAULT FALSE,\n"
                +"matrix BOOLEAN DEFAULT FALSE,\n"
                +"bounty BOOLEAN DEFAULT FALSE,\n"
                +"shootout BOOLEAN DEFAULT FALSE,\n"
                +"headsUp BOOLEAN DEFAULT FALSE,\n"
                +"rebuy BOOLEAN DEFAULT FALSE,\n"
                +"doubleOrNothing  BOOLEAN DEFAULT FALSE,\n"
                +"fpp BOOLEAN DEFAULT FALSE,\n"
                +"jackpot BOOLEAN DEFAULT FALSE,\n"
                +"tripleOrNothing BOOLEAN DEFAULT FALSE,\n"
                +"winnerTakesAll  BOOLEAN DEFAULT FALSE,\n"
                +"cashout  BOOLEAN DEFAULT FALSE,\n"
                +"rush BOOLEAN DEFAULT FALSE,\n"
                +"satellite BOOLEAN DEFAULT FALSE,\n"
                +"turbo BOOLEAN DEFAULT FALSE,\n"
                +"superTurbo BOOLEAN DEFAULT FALSE,\n"
                +"deepStack BOOLEAN DEFAULT FALSE,\n"
                +"noBlindIncreases BOOLEAN DEFAULT FALSE,\n"
                +"lottery  BOOLEAN DEFAULT FALSE,\n"
                +"normalSpeed  BOOLEAN DEFAULT FALSE\n"
                +" );");
    }

    private void addTournamentFlags(TransactionalDataSource dataSource) {
        // Tournament gets 24 columns: sharkScopeSyncStatus as INT 0 NOT NULL, the 22 flags, and
        // sharkScopeReportedMissing as a NOT NULL boolean; sharkScopeSyncStatus is the marker the
        // caller checks.
        dataSource.execute("ALTER TABLE Tournament ADD (sharkScopeSyncStatus INT DEFAULT 0 NOT NULL, sng BOOLEAN DEFAULT FALSE, tiered BOOLEAN DEFAULT FALSE,\n"
                +"dealMade BOOLEAN DEFAULT FALSE,\n"
                +"matrix BOOLEAN DEFAULT FALSE,\n"
                +"bounty BOOLEAN DEFAULT FALSE,\n"
                +"shootout BOOLEAN DEFAULT FALSE,\n"
                +"headsUp BOOLEAN DEFAULT FALSE,\n"
                +"rebuy BOOLEAN DEFAULT FALSE,\n"
                +"doubleOrNothing  BOOLEAN DEFAULT FALSE,\n"
                +"fpp BOOLEAN DEFAULT FALSE,\n"
                +"jackpot BOOLEAN DEFAULT FALSE,\n"
                +"tripleOrNothing BOOLEAN DEFAULT FALSE,\n"
                +"winnerTakesAll  BOOLEAN DEFAULT FALSE,\n"
                +"cashout  BOOLEAN DEFAULT FALSE,\n"
                +"rush BOOLEAN DEFAULT FALSE,\n"
                +"satellite BOOLEAN DEFAULT FALSE,\n"
                +"turbo BOOLEAN DEFAULT FALSE,\n"
                +"superTurbo BOOLEAN DEFAULT FALSE,\n"
                +"deepStack BOOLEAN DEFAULT FALSE,\n"
                +"noBlindIncreases BOOLEAN DEFAULT FALSE,\n"
                +"lottery  BOOLEAN DEFAULT FALSE,\n"
                +"normalSpeed  BOOLEAN DEFAULT FALSE,\n"
				+" sharkScopeReportedMissing BOOLEAN DEFAULT FALSE NOT NULL\n"
                +" );");
    }
    
    private void addPrizePoolColumns(JdbcTemplate jdbcTemplate) {
		final TransactionalDataSource dataSource = jdbcTemplate.getTransactionManager();
		
		final ImmutableList<String> tableNames = ImmutableList.of( "Tournament",
				"TournamentHeroSummary", 
				"TournamentPlayerSummary",
				"TournamentPlayerHand",
				"TournamentHeroHand"
				);
		 
		// Each table is checked on its own, unlike the one-marker flag groups. For example, if
		// only Tournament already has PrizePool, the other four tables are altered and Tournament
		// is skipped.
		for ( final String tableName : tableNames ) {
			if ( !hasColumn( jdbcTemplate, tableName, "PrizePool"))
			{
				// -1 marks rows whose prize pool is not yet known, as opposed to a real value of
				// zero.
				String sqlStatement = "ALTER TABLE " + tableName + " ADD PrizePool BIGINT DEFAULT -1 NOT NULL";
				
				dataSource.execute( sqlStatement );
			}
		}
	}
}
