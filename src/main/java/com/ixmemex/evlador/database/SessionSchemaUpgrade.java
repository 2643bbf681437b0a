/*
 * Introduces sessions and derived time columns. It drops two views, creates the Session table,
 * adds week, month, weekday, hour and session columns to the hand tables while rebuilding their
 * indexes, adds week, month and weekday columns to the summary tables, and reshapes the tournament
 * columns. It finally drops the day table, then writes the schema version and logs the elapsed
 * whole seconds.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.DatabaseTemplate;
import com.evlador.parser.logger.Log;

import java.util.HashMap;
import java.util.Map;

public class SessionSchemaUpgrade extends SchemaUpgradeStep {

    private DatabaseTemplate session;

    public SessionSchemaUpgrade() {
        super(41, 42, 54);
    }

    @Override
    public void applyUpgrade() {
        long startTime = System.currentTimeMillis();

        synchronized (DatabaseServer.getInstance()) {
            session = DatabaseServer.getInstance().getQueryRunner();
        }
        dropViews();
        createSessionTable();
        createIndexes();
        updateSummaryTables();
        alterTournamentColumns();
        // This must stay after createIndexes and updateSummaryTables, because their UPDATE
        // statements select from day; dropping it earlier would make those statements reference a
        // missing table.
        dropDayTable();
        updateSchemaVersion(session);
        Log.info("Schema update completed in " + (System.currentTimeMillis() - startTime) / 1000 + " seconds");
    }

    /**
     * SessionID is filled by AUTO_INCREMENT, and IF NOT EXISTS makes a rerun harmless.
     */
    private void createSessionTable() {
        logStep("Creating table SESSION");
        session.getJdbcTemplate().execute(
                "CREATE TABLE IF NOT EXISTS Session (" +
                        "SessionID INTEGER AUTO_INCREMENT, " +
                        "StartTime DATETIME, " +
                        "PRIMARY KEY (SessionID));");
    }

    /**
     * Each change is guarded by a check on the column's target name, so after a first run the
     * sessionid addition and both renames are skipped. Existing tournament rows get sessionid 0
     * from the default.
     */
    private void alterTournamentColumns() {
        logStep("Adding session to tournament");
        if (!columnExists(session, "tournament", "sessionid")) {
            session.getJdbcTemplate().execute("ALTER TABLE tournament add (sessionid INTEGER DEFAULT 0 NOT NULL);");
        }

        logStep("Renaming heroPlayerId in tournament");
        if (!columnExists(session, "tournament", "playerid")) {
            session.getJdbcTemplate().execute("ALTER TABLE tournament ALTER COLUMN heroPlayerId RENAME to playerid");
        }

        logStep("Renaming heroPlayerName in tournament");
        if (!columnExists(session, "tournament", "playername")) {
            session.getJdbcTemplate().execute("ALTER TABLE tournament ALTER COLUMN heroPlayerName RENAME to playername");
        }

    }

    private void dropViews() {
        logStep("Dropping views");
        session.getJdbcTemplate().execute("DROP VIEW IF EXISTS vw_hand_summary");
        session.getJdbcTemplate().execute("DROP VIEW IF EXISTS VW_TOURNAMENT_SUMMARY");
    }

    private void dropDayTable() {
        logStep("Dropping table DAY");
        session.getJdbcTemplate().execute("DROP TABLE IF EXISTS day");
    }

    /**
     * Each helper passes a map from index name to CREATE statement into rebuildIndexes. The two
     * hero-table helpers then set a selectivity of 100 on STAR.
     */
    private void createIndexes() {
        createRingGamePlayerHandIndexes();
        createTournamentPlayerHandIndexes();
        createRingGameHeroHandIndexes();
        createTournamentHeroHandIndexes();
    }

    /**
     * The map keys are the upper-case index names that DROP INDEX uses. The statements create the
     * same names, some with the PUBLIC schema prefix.
     */
    private void createRingGamePlayerHandIndexes() {
        Map<String, String> indexes = new HashMap<>();
        indexes.put("RGH_IDX_1", "CREATE INDEX IF NOT EXISTS rgh_idx_1 ON RingGamePlayerHand (sessionid, isplaymoney, ishero, gametypeid, positionid, stakelevelid, tablesize)");
        indexes.put("RGH_IDX_2", "CREATE INDEX IF NOT EXISTS PUBLIC.RGH_IDX_2 ON PUBLIC.RINGGAMEPLAYERHAND(PLAYERID, ISPLAYMONEY, TABLESIZE, STARTTIME, TABLENAME)");
        indexes.put("RGH_IDX_3", "CREATE INDEX IF NOT EXISTS PUBLIC.RGH_IDX_3 ON PUBLIC.RINGGAMEPLAYERHAND(DAYID)");

        rebuildIndexes("RINGGAMEPLAYERHAND", indexes);
    }

    private void createTournamentPlayerHandIndexes() {
        Map<String, String> indexes = new HashMap<>();
        indexes.put("THPS_IDX_1", "CREATE INDEX IF NOT EXISTS thps_idx_1 ON TournamentPlayerHand (sessionid, isplaymoney, ishero, gametypeid, positionid, stakelevelid, tablesize)");
        indexes.put("THPS_IDX_2", "CREATE INDEX IF NOT EXISTS PUBLIC.THPS_IDX_2 ON PUBLIC.TOURNAMENTPLAYERHAND(PLAYERID, ISPLAYMONEY, TABLESIZE, STARTTIME, TABLENAME)");
        indexes.put("THPS_IDX_3", "CREATE INDEX IF NOT EXISTS PUBLIC.THPS_IDX_3 ON PUBLIC.TOURNAMENTPLAYERHAND(DAYID)");

        rebuildIndexes("TOURNAMENTPLAYERHAND", indexes);
    }

    private void createRingGameHeroHandIndexes() {
        Map<String, String> indexes = new HashMap<>();
        indexes.put("RHH_IDX_1", "CREATE INDEX IF NOT EXISTS PUBLIC.RHH_IDX_1 ON PUBLIC.RINGGAMEHEROHAND " +
                "(sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize)");
        indexes.put("RHH_IDX_2", "CREATE INDEX IF NOT EXISTS PUBLIC.RHH_IDX_2 ON PUBLIC.RINGGAMEHEROHAND(CASINOID, TABLENAME, STARTTIME)");
        indexes.put("RHH_IDX_3", "CREATE INDEX IF NOT EXISTS PUBLIC.RHH_IDX_3 ON PUBLIC.RINGGAMEHEROHAND(ISPLAYMONEY, STARTTIME DESC)");
        indexes.put("RHH_IDX_4", "CREATE INDEX IF NOT EXISTS PUBLIC.RHH_IDX_4 ON PUBLIC.RINGGAMEHEROHAND(PLAYERID, TABLESIZE, GAMETYPEID, ISZOOMPOKER, ISPLAYMONEY, STARTTIME DESC)");
        indexes.put("RHH_IDX_5", "CREATE INDEX IF NOT EXISTS PUBLIC.RHH_IDX_5 ON PUBLIC.RINGGAMEHEROHAND(STAR)");
        rebuildIndexes("RINGGAMEHEROHAND", indexes);
        // This runs after rebuildIndexes has recreated the STAR index.
        session.getJdbcTemplate().execute(
                "ALTER TABLE RINGGAMEHEROHAND ALTER COLUMN STAR SELECTIVITY 100");
    }

    private void createTournamentHeroHandIndexes() {
        Map<String, String> indexes = new HashMap<>();
        indexes.put("THH_IDX_1", "CREATE INDEX IF NOT EXISTS PUBLIC.THH_IDX_1 ON TournamentHeroHand " +
                "(sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize)");
        indexes.put("THH_IDX_2", "CREATE INDEX IF NOT EXISTS PUBLIC.THH_IDX_2 ON PUBLIC.TOURNAMENTHEROHAND(CASINOID, TABLENAME, STARTTIME)");
        indexes.put("THH_IDX_3", "CREATE INDEX IF NOT EXISTS PUBLIC.THH_IDX_3 ON PUBLIC.TOURNAMENTHEROHAND(ISPLAYMONEY, STARTTIME DESC)");
        indexes.put("THH_IDX_4", "CREATE INDEX IF NOT EXISTS PUBLIC.THH_IDX_4 ON PUBLIC.TOURNAMENTHEROHAND(PLAYERID, TABLESIZE, GAMETYPEID, ISZOOMPOKER, ISPLAYMONEY, STARTTIME DESC)");
        indexes.put("THH_IDX_5", "CREATE INDEX IF NOT EXISTS PUBLIC.THH_IDX_5 ON PUBLIC.TOURNAMENTHEROHAND(STAR)");
        rebuildIndexes("TOURNAMENTHEROHAND", indexes);
        session.getJdbcTemplate().execute(
                "ALTER TABLE TOURNAMENTHEROHAND ALTER COLUMN STAR SELECTIVITY 100");
    }

    /**
     * Drops every index named in the map, adds five columns when weekid is absent, fills the time
     * columns, then recreates the indexes. Recreation comes after the ALTER, so index definitions
     * that include sessionid find that column present. HashMap iteration order is unspecified, so
     * the indexes are dropped and created in no fixed order.
     */
    private void rebuildIndexes(String tableName, Map<String, String> indexCreateStatements) {

        for (String indexName : indexCreateStatements.keySet()) {
            logStep("Dropping index " + indexName);
            session.getJdbcTemplate().execute("DROP INDEX IF EXISTS " + indexName);
        }

        logStep("Altering table " + tableName);
        // The presence of weekid alone decides whether all five columns are added. New columns
        // start at 0 on existing rows.
        if (!columnExists(session, tableName, "weekid")) {
            session.getJdbcTemplate().execute(
                    "ALTER TABLE " + tableName + " ADD (weekid INTEGER DEFAULT 0 NOT NULL,monthid INTEGER DEFAULT 0 NOT NULL,weekdayid INTEGER DEFAULT 0 NOT NULL,hourid INTEGER DEFAULT 0 NOT NULL,sessionid  INTEGER DEFAULT 0 NOT NULL)\n");
        }

        logStep("Updating table " + tableName);
        // This UPDATE runs on every call, even when the columns already existed. Each row takes
        // weekid, monthid and weekdayid from the day row with its dayid, and hourid from its
        // starttime, so a row starting at 14:35 gets hourid 14. sessionid keeps its default.
        session.getJdbcTemplate().execute(
                "UPDATE " + tableName + " t\n" +
                        "SET weekid  = (SELECT weekid\n" +
                        "               FROM day\n" +
                        "               WHERE dayid = t.dayid),\n" +
                        "  monthid   = (SELECT monthid\n" +
                        "               FROM day\n" +
                        "               WHERE dayid = t.dayid),\n" +
                        "  weekdayid = (SELECT weekdayid\n" +
                        "               FROM day\n" +
                        "               WHERE dayid = t.dayid),\n" +
                        "  hourid    = hour(starttime)");

        for (String indexName : indexCreateStatements.keySet()) {
            logStep("Creating index " + indexName);
            String indexSql = indexCreateStatements.get(indexName);
            session.getJdbcTemplate().execute(indexSql);
        }
    }

    /**
     * Applies the same add-and-fill pattern to four summary tables, but only with weekid, monthid
     * and weekdayid. No hourid or sessionid is added here and no indexes are touched, while the
     * UPDATE again runs every time.
     */
    private void updateSummaryTables() {
        String[] tableNames = new String[]{
                "RingGamePlayerSummary",
                "TournamentPlayerSummary",
                "RingGameHeroSummary",
                "TournamentHeroSummary"
        };
        for (String tableName : tableNames) {
            logStep("Altering table " + tableName);
            if (!columnExists(session, tableName, "weekid")) {
                session.getJdbcTemplate().execute(
                        "ALTER TABLE " + tableName + " ADD (weekid INTEGER DEFAULT 0 NOT NULL,monthid INTEGER DEFAULT 0 NOT NULL,weekdayid INTEGER DEFAULT 0 NOT NULL)\n");
            }

            logStep("Updating table " + tableName);
            session.getJdbcTemplate().execute(
                    "UPDATE " + tableName + " t\n" +
                            "SET weekid  = (SELECT weekid\n" +
                            "               FROM day\n" +
                            "               WHERE dayid = t.dayid),\n" +
                            "  monthid   = (SELECT monthid\n" +
                            "               FROM day\n" +
                            "               WHERE dayid = t.dayid),\n" +
                            "  weekdayid = (SELECT weekdayid\n" +
                            "               FROM day\n" +
                            "               WHERE dayid = t.dayid)");
        }
    }
}
