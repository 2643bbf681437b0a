/*
 * Brings a schema at version 28 straight to version 39 in one step. It does the work of the
 * 34-to-35 through 38-to-39 steps and also adds flag columns to Tournament, TournamentHeroHand and
 * TournamentPlayerHand and a file size column to handhistoryfile. applyUpgrade calls the helpers
 * in a fixed order and writes the new version number only at the end. Column additions are guarded
 * by columnExists checks, and each index is dropped with IF EXISTS before it is created. Running
 * the step again against a partly upgraded database therefore skips or redoes work instead of
 * failing on duplicates.
 */
package com.ixmemex.evlador.database;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.evlador.database.DatabaseTemplate;
import com.evlador.db.ObjectRowMapper;
import com.evlador.database.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;

public class SchemaUpgrade28To39 extends SchemaUpgradeStep {

    public SchemaUpgrade28To39() {
        // totalSteps is 500 here; SchemaUpgradeWorker shows currentStep against this total in its
        // progress message.
        super(28, 39, 500);
    }

    @Override
    public void applyUpgrade() {
        DatabaseTemplate queryRunner;
        // The query runner is fetched while holding the DatabaseServer instance's monitor; the
        // lock is released at once, so the SQL below runs outside it.
        synchronized (DatabaseServer.getInstance()) {
            queryRunner = DatabaseServer.getInstance().getQueryRunner();
        }
        JdbcTemplate jdbcTemplate = queryRunner.getJdbcTemplate();

        alterTablesIfMissing(queryRunner, jdbcTemplate);

        addPlayMoneyIndex(jdbcTemplate);

        recreateRingGameHeroHandIndex(jdbcTemplate);

        addTournamentHeroHandIndex(jdbcTemplate);

        addUopfrColumns(queryRunner);

        addPrizePoolColumns(queryRunner);

        // Runs last, so the stored schemaVersion moves to 39 only after every helper above has
        // returned without throwing; a throw from any of them leaves the old value in place.
        updateSchemaVersion(queryRunner);
    }

    /**
     * Each of the four tables is checked for one marker column. When the marker is absent, the
     * whole batch of columns for that table is added in a single ALTER; when it is present the
     * table is left alone, so a table that carries only some of the batch is not completed here.
     */
    private void alterTablesIfMissing(DatabaseTemplate queryRunner, JdbcTemplate jdbcTemplate) {
        // recheck each column and apply as needed
        if (!columnExists(queryRunner, "tournament", "sharkScopeSyncStatus")) {
            Log.info("***** ALTER TABLE Tournament");
            addTournamentFlags(jdbcTemplate);
        }
        if (!columnExists(queryRunner, "TournamentHeroHand", "tiered")) {
            Log.info("***** ALTER TABLE TournamentHeroHand");
            addTournamentHeroHandFlags(jdbcTemplate);
        }
        if (!columnExists(queryRunner, "TournamentPlayerHand", "tiered")) {
            Log.info("***** ALTER TABLE TournamentPlayerHand");
            addTieredTournamentPlayerHand(jdbcTemplate);
        }
        // columnExists upper-cases both names, so this lower-case check matches the fileSize
        // column that addFileSizeColumn creates.
        if (!columnExists(queryRunner, "handhistoryfile", "filesize")) {
            Log.info("***** ALTER TABLE HandHistoryFile");
            addFileSizeColumn(queryRunner, jdbcTemplate);
        }
    }

    /**
     * Adds a PrizePool column to five tournament tables, checking each table on its own so a table
     * that already has the column is skipped.
     */
    private void addPrizePoolColumns(DatabaseTemplate queryRunner) {
        JdbcTemplate jdbcTemplate = queryRunner.getJdbcTemplate();
        for (String tableName: ImmutableList.of("Tournament","TournamentHeroSummary","TournamentPlayerSummary",
                "TournamentPlayerHand", "TournamentHeroHand")) {
            if (!columnExists(queryRunner, tableName, "PrizePool")) {
                // Table names come only from the fixed list above. The NOT NULL column needs a
                // default so that existing rows can be filled; they get -1.
                jdbcTemplate.execute("ALTER TABLE " + tableName + " ADD PrizePool BIGINT DEFAULT -1 NOT NULL");
            }
        }
    }

    /**
     * DROP INDEX IF EXISTS runs first, so CREATE INDEX does not fail on an existing RHH_IDX_4 and
     * the index ends up with this column list.
     */
    private void recreateRingGameHeroHandIndex(JdbcTemplate jdbcTemplate) {
        jdbcTemplate.execute("DROP INDEX IF EXISTS RHH_IDX_4");
        // With STARTTIME DESC as the last key, entries that share the leading five columns are
        // ordered newest first.
        final String sqlRhhIdx4 = "CREATE INDEX RHH_IDX_4 ON RINGGAMEHEROHAND\n" +
                "(PLAYERID, TABLESIZE, GAMETYPEID, ISZOOMPOKER, ISPLAYMONEY, STARTTIME DESC);";
        jdbcTemplate.execute(sqlRhhIdx4);
    }

    private void addPlayMoneyIndex(JdbcTemplate jdbcTemplate) {
        Log.info("***** Add new index ");
        // Dropped first for the same reason as RHH_IDX_4, so a rerun leaves one index on
        // isplaymoney rather than raising an error.
        jdbcTemplate.execute("DROP INDEX IF EXISTS pokertable_playmoney_idx");
        jdbcTemplate.execute("CREATE INDEX pokertable_playmoney_idx ON PokerTable (isplaymoney);");
    }

    private void addTournamentHeroHandIndex(JdbcTemplate jdbcTemplate) {
        Log.info("***** Add new index ");
        jdbcTemplate.execute("DROP INDEX IF EXISTS THH_IDX_4");
        String sql = "CREATE INDEX THH_IDX_4 ON TOURNAMENTHEROHAND " +
                "(playerId, tableSize, gametypeid, iszoompoker, isplaymoney, startTime DESC);";
        jdbcTemplate.execute(sql);
    }

    /**
     * Adds 24 INTEGER NOT NULL counter columns defaulting to 0 (uopfr_*, uopfr_opportunity_*,
     * fourbet_* and fourbet_opportunity_*, each in six suffixed variants) to each of ten hand and
     * summary tables.
     */
    private void addUopfrColumns(DatabaseTemplate queryRunner) {
        JdbcTemplate jdbcTemplate = queryRunner.getJdbcTemplate();
        List<String> tableNames = Lists.newArrayList("RingGamePlayerHand", "RingGameHeroHand", "RingGamePlayerSummary",
                "RingGamePlayerTableSizeSummary", "RingGameHeroSummary", "TournamentPlayerHand",
                "TournamentHeroHand", "TournamentPlayerTableSizeSummary", "TournamentPlayerSummary",
                "TournamentHeroSummary");
        for (String tableName: tableNames) {
            // uopfr_bb alone is taken as the marker for the whole set, since one ALTER adds all 24
            // columns together.
            if (columnExists(queryRunner, tableName, "uopfr_bb")) {
                continue;
            }
            //language=SQL
            String sqlPart1 = "Alter table " + tableName + " add column (";
            //language=SQL
            String sql = "uopfr_bb INTEGER DEFAULT 0 NOT NULL,  uopfr_sb INTEGER DEFAULT 0 NOT NULL,  uopfr_btn INTEGER DEFAULT 0 NOT NULL,  uopfr_co INTEGER DEFAULT 0 NOT NULL,  uopfr_mp INTEGER DEFAULT 0 NOT NULL,  uopfr_ep INTEGER DEFAULT 0 NOT NULL,  uopfr_opportunity_bb INTEGER DEFAULT 0 NOT NULL,  uopfr_opportunity_sb INTEGER DEFAULT 0 NOT NULL,  uopfr_opportunity_btn INTEGER DEFAULT 0 NOT NULL,  uopfr_opportunity_co INTEGER DEFAULT 0 NOT NULL,  uopfr_opportunity_mp INTEGER DEFAULT 0 NOT NULL,  uopfr_opportunity_ep INTEGER DEFAULT 0 NOT NULL,  fourbet_bb INTEGER DEFAULT 0 NOT NULL,  fourbet_sb INTEGER DEFAULT 0 NOT NULL,  fourbet_btn INTEGER DEFAULT 0 NOT NULL,  fourbet_co INTEGER DEFAULT 0 NOT NULL,  fourbet_mp INTEGER DEFAULT 0 NOT NULL,  fourbet_ep INTEGER DEFAULT 0 NOT NULL,  fourbet_opportunity_bb INTEGER DEFAULT 0 NOT NULL,  fourbet_opportunity_sb INTEGER DEFAULT 0 NOT NULL,  fourbet_opportunity_btn INTEGER DEFAULT 0 NOT NULL,  fourbet_opportunity_co INTEGER DEFAULT 0 NOT NULL,  fourbet_opportunity_mp INTEGER DEFAULT 0 NOT NULL,  fourbet_opportunity_ep INTEGER DEFAULT 0 NOT NULL)";
            //language=SQL
            sql = sqlPart1 + sql;
            jdbcTemplate.execute(sql);
        }
    }

    /**
     * Adds 22 nullable BOOLEAN tournament-type flags defaulting to FALSE. Unlike the Tournament
     * table, this table gets no sharkScope columns.
     */
    private void addTieredTournamentPlayerHand(JdbcTemplate jdbcTemplate) {
        //language=SQL
        final String sql = "ALTER TABLE TournamentPlayerHand ADD (tiered BOOLEAN DEFAULT FALSE,\n" +
                "dealMade BOOLEAN DEFAULT FALSE,\n" +
                "matrix BOOLEAN DEFAULT FALSE,\n" +
                "bounty BOOLEAN DEFAULT FALSE,\n" +
                "shootout BOOLEAN DEFAULT FALSE,\n" +
                "headsUp BOOLEAN DEFAULT FALSE,\n" +
                "rebuy BOOLEAN DEFAULT FALSE,\n" +
                "doubleOrNothing  BOOLEAN DEFAULT FALSE,\n" +
                "fpp BOOLEAN DEFAULT FALSE,\n" +
                "jackpot BOOLEAN DEFAULT FALSE,\n" +
                "tripleOrNothing BOOLEAN DEFAULT FALSE,\n" +
                "winnerTakesAll  BOOLEAN DEFAULT FALSE,\n" +
                "cashout  BOOLEAN DEFAULT FALSE,\n" +
                "rush BOOLEAN DEFAULT FALSE,\n" +
                "satellite BOOLEAN DEFAULT FALSE,\n" +
                "turbo BOOLEAN DEFAULT FALSE,\n" +
                "superTurbo BOOLEAN DEFAULT FALSE,\n" +
                "deepStack BOOLEAN DEFAULT FALSE,\n" +
                "noBlindIncreases BOOLEAN DEFAULT FALSE,\n" +
                "lottery BOOLEAN DEFAULT FALSE,\n" +
                "normalSpeed  BOOLEAN DEFAULT FALSE,\n" +
                " sng BOOLEAN DEFAULT FALSE\n" +
                " );";
        jdbcTemplate.execute(sql);
    }

    /**
     * Adds fileSize, then rebuilds each row from the file on disk, so the new column holds the
     * file's length instead of the default 0.
     */
    private void addFileSizeColumn(DatabaseTemplate queryRunner, JdbcTemplate jdbcTemplate) {
        //language=SQL
        final String sql = "ALTER TABLE handhistoryfile ADD fileSize BIGINT DEFAULT 0;";
        jdbcTemplate.execute(sql);
        // walk through each file, get the filesize and then recreate its row
        int maxFileId = queryRunner.queryForInt("SELECT MAX(handhistoryfileid) FROM handhistoryfile");
        for (int i = 1; i <= maxFileId; i++) {
            List<String> filenames = getHandHistoryFilenames(queryRunner, i);
            // Ids missing from the range 1..max return no filename and are skipped.
            if (filenames.isEmpty()) {
                continue;
            }
            // handhistoryfileid is expected to be unique, so more than one filename aborts the
            // whole upgrade with an exception.
            if (filenames.size() > 1) {
                throw new IllegalStateException("More than one row in handhistoryfile table matched primary key");
            }
            String filename = filenames.get(0);
            File file = new File(filename);

            // File.length() and File.lastModified() return 0 for a path that no longer exists, so
            // such rows are reinserted with size 0 and an epoch timestamp.
            final long length = file.length();
            // The row is found again by File.hashCode() of the path together with the filename, so
            // the DELETE matches only when the stored filenamehash equals that hash.
            final int hashCode = file.hashCode();
            final Timestamp lastModified = new Timestamp(file.lastModified());

            // delete row
            queryRunner.executeUpdate("DELETE FROM HANDHISTORYFILE WHERE filenamehash = ? AND FILENAME = ?", hashCode, filename);
            // reinsert with file size
            queryRunner.executeUpdate("INSERT INTO handhistoryfile (FILENAMEHASH, FILENAME, LASTMODIFIED, FILESIZE) VALUES (?, ?, ?, ?)",
                    hashCode, filename, lastModified, length);
        }
    }

    /**
     * Returns every filename whose row has the given id. An empty list means there is no such row,
     * and the caller treats more than one as an error.
     */
    private List<String> getHandHistoryFilenames(DatabaseTemplate queryRunner, int fileId) {
        //language=SQL
        final String sql = "SELECT filename FROM handhistoryfile WHERE HANDHISTORYFILEID=?";
        return queryRunner.queryForList(sql, new ObjectRowMapper(), fileId);
    }

    /**
     * Adds the same 22 flags as TournamentPlayerHand, with sng listed first; all are nullable and
     * default to FALSE.
     */
    private void addTournamentHeroHandFlags(JdbcTemplate jdbcTemplate) {
        //language=SQL
        final String sql = "ALTER TABLE TournamentHeroHand ADD (sng  BOOLEAN DEFAULT FALSE, " +
                "tiered BOOLEAN DEFAULT FALSE,\n" +
                "dealMade BOOLEAN DEFAULT FALSE,\n" +
                "matrix BOOLEAN DEFAULT FALSE,\n" +
                "bounty BOOLEAN DEFAULT FALSE,\n" +
                "shootout BOOLEAN DEFAULT FALSE,\n" +
                "headsUp BOOLEAN DEFAULT FALSE,\n" +
                "rebuy BOOLEAN DEFAULT FALSE,\n" +
                "doubleOrNothing  BOOLEAN DEFAULT FALSE,\n" +
                "fpp BOOLEAN DEFAULT FALSE,\n" +
                "jackpot BOOLEAN DEFAULT FALSE,\n" +
                "tripleOrNothing BOOLEAN DEFAULT FALSE,\n" +
                "winnerTakesAll  BOOLEAN DEFAULT FALSE,\n" +
                "cashout  BOOLEAN DEFAULT FALSE,\n" +
                "rush BOOLEAN DEFAULT FALSE,\n" +
                "satellite BOOLEAN DEFAULT FALSE,\n" +
                "turbo BOOLEAN DEFAULT FALSE,\n" +
                "superTurbo BOOLEAN DEFAULT FALSE,\n" +
                "deepStack BOOLEAN DEFAULT FALSE,\n" +
                "noBlindIncreases BOOLEAN DEFAULT FALSE,\n" +
                "lottery  BOOLEAN DEFAULT FALSE,\n" +
                "normalSpeed  BOOLEAN DEFAULT FALSE\n" +
                " );";
        jdbcTemplate.execute(sql);
    }

    /**
     * Adds sharkScopeSyncStatus (INT, NOT NULL, default 0) and sharkScopeReportedMissing (BOOLEAN,
     * NOT NULL, default FALSE) around the same 22 nullable flags. sharkScopeSyncStatus is the
     * marker that alterTablesIfMissing checks.
     */
    private void addTournamentFlags(JdbcTemplate jdbcTemplate) {
        //language=SQL
        final String sql = "ALTER TABLE Tournament ADD (" +
                "sharkScopeSyncStatus INT DEFAULT 0 NOT NULL, " +
                "sng BOOLEAN DEFAULT FALSE, " +
                "tiered BOOLEAN DEFAULT FALSE,\n" +
                "dealMade BOOLEAN DEFAULT FALSE,\n" +
                "matrix BOOLEAN DEFAULT FALSE,\n" +
                "bounty BOOLEAN DEFAULT FALSE,\n" +
                "shootout BOOLEAN DEFAULT FALSE,\n" +
                "headsUp BOOLEAN DEFAULT FALSE,\n" +
                "rebuy BOOLEAN DEFAULT FALSE,\n" +
                "doubleOrNothing  BOOLEAN DEFAULT FALSE,\n" +
                "fpp BOOLEAN DEFAULT FALSE,\n" +
                "jackpot BOOLEAN DEFAULT FALSE,\n" +
                "tripleOrNothing BOOLEAN DEFAULT FALSE,\n" +
                "winnerTakesAll  BOOLEAN DEFAULT FALSE,\n" +
                "cashout  BOOLEAN DEFAULT FALSE,\n" +
                "rush BOOLEAN DEFAULT FALSE,\n" +
                "satellite BOOLEAN DEFAULT FALSE,\n" +
                "turbo BOOLEAN DEFAULT FALSE,\n" +
                "superTurbo BOOLEAN DEFAULT FALSE,\n" +
                "deepStack BOOLEAN DEFAULT FALSE,\n" +
                "noBlindIncreases BOOLEAN DEFAULT FALSE,\n" +
                "lottery  BOOLEAN DEFAULT FALSE,\n" +
                "normalSpeed  BOOLEAN DEFAULT FALSE,\n" +
                " sharkScopeReportedMissing BOOLEAN DEFAULT FALSE NOT NULL\n" +
                " );";
        jdbcTemplate.execute(sql);
    }

}
