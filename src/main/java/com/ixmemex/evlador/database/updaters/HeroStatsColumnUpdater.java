/*
 * Adds cached hero statistics columns to the tournament table and then recomputes them for every
 * row. applyUpdate reads the shared JdbcTemplate, lets addHeroStatsColumns add the columns and run
 * one UPDATE over all tournaments, and records schema version 40 last.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;

/**
 * For cached Hero stats in the tournament table
 */
public class HeroStatsColumnUpdater extends SchemaUpdateStep {

    public HeroStatsColumnUpdater() {
        // Moves the schema from version 39 to 40 with weight 23.
        super(39, 40, 23);
    }

    @Override
    public void applyUpdate() {
        final JdbcTemplate jdbcTemplate;
        // The lock on the DatabaseServer singleton is held only while the template is read; the
        // SQL below runs outside it.
        synchronized( DatabaseServer.getInstance()) {
            jdbcTemplate = DatabaseServer.getInstance().getJdbcTemplate();
        }

        addHeroStatsColumns(jdbcTemplate);

        // Comes last, so the version is not written if an exception leaves the column work.
        updateSchemaVersion(jdbcTemplate);
    }

    /**
     * Pairs of column name and SQL type, used by addMissingColumns.
     */
    static final String heroStatColumns[][] = {
            { "heroPlayerName", "VARCHAR(32)" },
            { "weekid", "INTEGER" },
            { "monthid", "INTEGER" },
            { "weekdayid", "INTEGER" },
            { "hourid", "INTEGER" },
            { "hands", "INTEGER" }
    };

    private void addHeroStatsColumns(JdbcTemplate jdbcTemplate) {
        final String targetTable = "tournament";
        
        // heroPlayerName acts as the marker: the other columns are only checked when it is absent.
        if ( !hasColumn( jdbcTemplate, targetTable, "heroPlayerName") ) {
            addMissingColumns( jdbcTemplate, targetTable, heroStatColumns );
        }
        
        // With no WHERE clause, every tournament row is rewritten on each run. A subquery that
        // finds no matching player or day yields NULL, and hands counts the tournamentherohand
        // rows with that tournamentid, so a tournament with no hero hands gets 0.
        String updateSQL =  ""
        		+ "UPDATE tournament t "
        		+ "  SET "
                +      "heroPlayerName=(SELECT p.name FROM player p WHERE t.heroPlayerId=p.playerid),"
                + "    weekid=(SELECT d.weekid FROM day d WHERE t.dayid = d.dayid),"
                + "    monthid=(SELECT d.monthid FROM day d WHERE t.dayid = d.dayid),"
                + "    weekdayid=(SELECT d.weekdayid FROM day d WHERE t.dayid = d.dayid),"
                + "    hourid=hour(t.starttime),"
                + "   hands=(select count(thh.tournamentid) FROM tournamentherohand thh WHERE t.tournamentid=thh.tournamentid)";
        
        jdbcTemplate.getTransactionManager().execute(updateSQL);
    }
}
