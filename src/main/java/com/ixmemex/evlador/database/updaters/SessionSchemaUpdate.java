/*
 * Introduces sessions and time buckets. It drops two views, creates the Session table, adds week,
 * month, weekday and hour columns to the hand tables and week, month and weekday columns to the
 * summary tables, and fills them from the day table. It then adds a session column to tournament,
 * renames its hero player columns, drops day and records the schema version. Both the hand-table
 * and summary-table updates read day through subqueries, so dropDayTable has to stay after them.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.util.HashMap;
import java.util.Map;

public class SessionSchemaUpdate extends SchemaUpdateStep {

    public SessionSchemaUpdate() {
        super(41, 42, 54);
    }

    private JdbcTemplate database;

    @Override
    public void applyUpdate() {

        long startTime = System.currentTimeMillis();

        // The lock covers only fetching the template; all later statements run outside it.
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplate();
        }

        // The views are removed before any table is altered or the day table is dropped.
        dropViews();
        createSessionTable();
        createHandIndexes();
        updateSummaryTables();
        addSessionColumns();
        dropDayTable();
        updateSchemaVersion(database);

        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    private void createSessionTable() {
        logStep("Creating table SESSION");
        // SessionID is generated by AUTO_INCREMENT, and IF NOT EXISTS lets a rerun pass over an
        // existing table.
        database.getTransactionManager().execute("CREATE TABLE IF NOT EXISTS Session (SessionID INTEGER AUTO_INCREMENT, StartTime DATETIME, PRIMARY KEY (SessionID));");
    }

    private void addSessionColumns() {
        logStep("Adding session to tournament");
        // Existing tournament rows get sessionid 0 from the column default.
        if (!hasColumn(database, "tournament", "sessionid")) {
            database.getTransactionManager().execute("ALTER TABLE tournament add (sessionid INTEGER DEFAULT 0 NOT NULL);");
        }

        logStep("Renaming heroPlayerId in tournament");
        // The rename runs only while playerid is absent, so once it has happened a rerun skips it
        // instead of failing on the missing heroPlayerId.
        if (!hasColumn(database, "tournament", "playerid")) {
            database.getTransactionManager().execute("ALTER TABLE tournament ALTER COLUMN heroPlayerId RENAME to playerid");
        }
        logStep("Renaming heroPlayerName in tournament");
        if (!hasColumn(database, "tournament", "playername")) {
            // Same guard as above: the rename is skipped once playername exists.
            database.getTransactionManager().execute("ALTER TABLE tournament ALTER COLUMN heroPlayerName RENAME to playername");
        }
    }

    private void dropViews() {
        logStep("Dropping views");
        database.getTransactionManager().execute("DROP VIEW IF EXISTS vw_hand_summary");
        database.getTransactionManager().execute("DROP VIEW IF EXISTS VW_TOURNAMENT_SUMMARY");
    }

    private void dropDayTable() {
        logStep("Dropping table DAY");
        database.getTransactionManager().execute("DROP TABLE IF EXISTS day");
    }

    /**
     * Every hand table goes through rebuildTableIndexes, and the two hero tables also get a
     * selectivity hint on STAR afterwards.
     */
    private void createHandIndexes() {
        createRingGamePlayerHandIndexes();
        createTournamentPlayerHandIndexes();
        createRingGameHeroHandIndexes();
        createTournamentHeroHandIndexes();
    }

    private void createRingGamePlayerHandIndexes() {
        Map<String, String> sql = new HashMap<>();
        // Each map key is the index name used for DROP INDEX and must match the name in its CREATE
        // statement; unquoted names are case-insensitive, so RGH_IDX_1 matches rgh_idx_1.
        sql.put("RGH_IDX_1", "CREATE INDEX IF NOT EXISTS rgh_idx_1 ON RingGamePlayerHand (sessionid, isplaymoney, ishero, gametypeid, positionid, stakelevelid, tablesize)");
        sql.put("RGH_IDX_2", "CREATE INDEX IF NOT EXISTS PUBLIC.RGH_IDX_2 ON PUBLIC.RINGGAMEPLAYERHAND(PLAYERID, ISPLAYMONEY, TABLESIZE, STARTTIME, TABLENAME)");
        sql.put("RGH_IDX_3", "CREATE INDEX IF NOT EXISTS PUBLIC.RGH_IDX_3 ON PUBLIC.RINGGAMEPLAYERHAND(DAYID)");
        rebuildTableIndexes("RINGGAMEPLAYERHAND", sql);
    }

    private void createTournamentPlayerHandIndexes() {
        Map<String, String> sql = new HashMap<>();
        sql.put("THPS_IDX_1", "CREATE INDEX IF NOT EXISTS thps_idx_1 ON TournamentPlayerHand (sessionid, isplaymoney, ishero, gametypeid, positionid, stakelevelid, tablesize)");
        sql.put("THPS_IDX_2", "CREATE INDEX IF NOT EXISTS PUBLIC.THPS_IDX_2 ON PUBLIC.TOURNAMENTPLAYERHAND(PLAYERID, ISPLAYMONEY, TABLESIZE, STARTTIME, TABLENAME)");
        sql.put("THPS_IDX_3", "CREATE INDEX IF NOT EXISTS PUBLIC.THPS_IDX_3 ON PUBLIC.TOURNAMENTPLAYERHAND(DAYID)");
        rebuildTableIndexes("TOURNAMENTPLAYERHAND", sql);
    }

    private void createRingGameHeroHandIndexes() {

        Map<String, String> sql = new HashMap<>();
        sql.put("RHH_IDX_1", "CREATE INDEX IF NOT EXISTS PUBLIC.RHH_IDX_1 ON PUBLIC.RINGGAMEHEROHAND (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize)");
        sql.put("RHH_IDX_2", "CREATE INDEX IF NOT EXISTS PUBLIC.RHH_IDX_2 ON PUBLIC.RINGGAMEHEROHAND(CASINOID, TABLENAME, STARTTIME)");
        sql.put("RHH_IDX_3", "CREATE INDEX IF NOT EXISTS PUBLIC.RHH_IDX_3 ON PUBLIC.RINGGAMEHEROHAND(ISPLAYMONEY, STARTTIME DESC)");
        sql.put("RHH_IDX_4", "CREATE INDEX IF NOT EXISTS PUBLIC.RHH_IDX_4 ON PUBLIC.RINGGAMEHEROHAND(PLAYERID, TABLESIZE, GAMETYPEID, ISZOOMPOKER, ISPLAYMONEY, STARTTIME DESC)");
        sql.put("RHH_IDX_5", "CREATE INDEX IF NOT EXISTS PUBLIC.RHH_IDX_5 ON PUBLIC.RINGGAMEHEROHAND(STAR)");

        rebuildTableIndexes("RINGGAMEHEROHAND", sql);
        // Runs after the indexes are recreated and sets the STAR column's selectivity hint to 100.
        database.getTransactionManager().execute("ALTER TABLE RINGGAMEHEROHAND ALTER COLUMN STAR SELECTIVITY 100");
    }

    private void createTournamentHeroHandIndexes() {

        Map<String, String> sql = new HashMap<>();
        sql.put("THH_IDX_1", "CREATE INDEX IF NOT EXISTS PUBLIC.THH_IDX_1 ON TournamentHeroHand (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize)");
        sql.put("THH_IDX_2", "CREATE INDEX IF NOT EXISTS PUBLIC.THH_IDX_2 ON PUBLIC.TOURNAMENTHEROHAND(CASINOID, TABLENAME, STARTTIME)");
        sql.put("THH_IDX_3", "CREATE INDEX IF NOT EXISTS PUBLIC.THH_IDX_3 ON PUBLIC.TOURNAMENTHEROHAND(ISPLAYMONEY, STARTTIME DESC)");
        sql.put("THH_IDX_4", "CREATE INDEX IF NOT EXISTS PUBLIC.THH_IDX_4 ON PUBLIC.TOURNAMENTHEROHAND(PLAYERID, TABLESIZE, GAMETYPEID, ISZOOMPOKER, ISPLAYMONEY, STARTTIME DESC)");
        sql.put("THH_IDX_5", "CREATE INDEX IF NOT EXISTS PUBLIC.THH_IDX_5 ON PUBLIC.TOURNAMENTHEROHAND(STAR)");

        rebuildTableIndexes("TOURNAMENTHEROHAND", sql);
        // Same hint as for the ring-game hero table, applied once its indexes exist again.
        database.getTransactionManager().execute("ALTER TABLE TOURNAMENTHEROHAND ALTER COLUMN STAR SELECTIVITY 100");
    }

    // Drops the given indexes, adds and fills the week/month/weekday/hour columns, then recreates the indexes.
    private void rebuildTableIndexes(String tableName, Map<String, String> sql) {

        // Drops go by map key; HashMap gives no fixed order, which does not matter because each
        // statement stands alone.
        for (String indexName : sql.keySet()) {
            logStep("Dropping index " + indexName);
            // IF EXISTS lets the drop pass when the index is absent, for example on a table that
            // never had it.
            database.getTransactionManager().execute("DROP INDEX IF EXISTS " + indexName);
        }

        logStep("Altering table " + tableName);
        // Only weekid is checked, so a table that has it is assumed to carry all five added
        // columns; existing rows start at 0 in each.
        if (!hasColumn(database, tableName, "weekid")) {
            database.getTransactionManager().execute("ALTER TABLE " + tableName + " ADD (weekid INTEGER DEFAULT 0 NOT NULL,monthid INTEGER DEFAULT 0 NOT NULL,weekdayid INTEGER DEFAULT 0 NOT NULL,hourid INTEGER DEFAULT 0 NOT NULL,sessionid  INTEGER DEFAULT 0 NOT NULL)\n");
        }

        logStep("Updating table " + tableName);
        // Every row is rewritten: week, month and weekday come from the day row with the matching
        // dayid, and hourid is the hour of starttime, so a hand starting at 21:35 gets hourid 21.
        database.getTransactionManager().execute("UPDATE " + tableName + " t\n" +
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

        for (String indexName : sql.keySet()) {
            logStep("Creating index " + indexName);
            // Recreates each index with the statement stored under its name; IF NOT EXISTS makes a
            // rerun skip indexes already present.
            String indexSql = sql.get(indexName);
            database.getTransactionManager().execute(indexSql);

        }
    }

    private void updateSummaryTables() {
        // Unlike the hand tables, the summary tables get week, month and weekday but no hour or
        // session column.
        String[] tableNames = new String[]{"RingGamePlayerSummary", "TournamentPlayerSummary", "RingGameHeroSummary", "TournamentHeroSummary"};
        for (String summaryTable : tableNames) {
            logStep("Altering table " + summaryTable);
            if (!hasColumn(database, summaryTable, "weekid")) {
                database.getTransactionManager().execute("ALTER TABLE " + summaryTable + " ADD (weekid INTEGER DEFAULT 0 NOT NULL,monthid INTEGER DEFAULT 0 NOT NULL,weekdayid INTEGER DEFAULT 0 NOT NULL)\n");
            }
            logStep("Updating table " + summaryTable);
            // Runs on every pass, not only when the columns were just added, so a rerun recomputes
            // the values from day.
            database.getTransactionManager().execute("UPDATE " + summaryTable + " t\n" +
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
