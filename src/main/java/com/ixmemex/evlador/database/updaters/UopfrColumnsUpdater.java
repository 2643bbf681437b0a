/*
 * Adds 24 integer counter columns to ten ring game and tournament hand and summary tables, then
 * records schema version 38. The columns come as uopfr and fourbet values plus their opportunity
 * counterparts, each for positions bb, sb, btn, co, mp and ep. Each new column defaults to 0, so
 * existing rows start with zero counts.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;

public class UopfrColumnsUpdater extends SchemaUpdateStep {

	public UopfrColumnsUpdater() {
		// Moves the schema from version 37 to 38 with weight 35.
		super(37, 38, 35);
	}

	@Override
	public void applyUpdate() {
        final JdbcTemplate jdbcTemplate;
        synchronized (DatabaseServer.getInstance()) {
            jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplate();
        }
        addUopfrColumns(jdbcTemplate);
        
        updateSchemaVersion(jdbcTemplate);
	}
	
	/**
	 * Name and type pairs passed to addMissingColumns. Each one is NOT NULL with a default of 0,
	 * so the column can be added to tables that already hold rows.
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
	
	private void addUopfrColumns(JdbcTemplate jdbcTemplate) {
		// Covers the hand, summary and table size summary tables for both ring games and
		// tournaments.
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
			// uopfr_bb acts as the marker: a table that has it is skipped entirely. Otherwise
			// addMissingColumns checks and adds each of the 24 columns one by one.
			if ( hasColumn( jdbcTemplate, targetTable, "uopfr_bb"))
				continue;
			
			addMissingColumns( jdbcTemplate, targetTable, uopfrColumns );
		}
	}
}
