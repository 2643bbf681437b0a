/*
 * Rebuilds the per-player hand fact tables and their aggregated summary tables during a schema
 * upgrade. It re-parses every stored hand history text, writes the results into new _Copy tables,
 * and finally swaps those tables in under the old names. applyUpgrade drives a fixed sequence: it
 * drops obsolete summary tables and indexes and packs Tournament's format flags. It then creates
 * and fills the _Copy fact tables hand by hand, indexes them, aggregates hero summaries per day
 * and HUD summaries per player, and ends by dropping the old tables and renaming the copies. The
 * database, executor and connection fields are set once at the start of applyUpgrade and used by
 * every helper, so no helper can run before that. A row in the Property table records that the
 * rebuild finished, so an interrupted run resumes at the swap instead of re-parsing, while
 * per-hand failures are only logged.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.cardencoding.IntCardCodec;
import com.ixmemex.evlador.filter.TournamentFormat;
import com.ixmemex.evlador.loadtask.HandHistoryParser;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandPlayerFactSet;
import com.ixmemex.evlador.util.DateMath;
import com.google.common.collect.Lists;
import com.evlador.database.DatabaseTemplate;
import com.evlador.db.ObjectRowMapper;
import com.evlador.database.SqlExecutor;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;
import com.evlador.parser.util.CardUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.jetbrains.annotations.Nullable;

/**
 * Schema upgrade step that rebuilds the hand fact tables and summary tables through interim "_Copy" tables,
 * which then replace the old tables.
 */
public class InterimTablesUpdate extends SchemaUpgradeStep {

    /**
     * Template obtained from the database server in applyUpgrade. Several helpers call its
     * getJdbcTemplate() directly instead of going through sqlExecutor, so both routes reach the
     * database through the same accessor.
     */
    private DatabaseTemplate database;
    /**
     * Runs the plain SQL statements and the simple count and list queries. It comes from
     * database.getJdbcTemplate() and stays null until applyUpgrade assigns it, so any helper
     * called earlier would fail with a NullPointerException.
     */
    private SqlExecutor sqlExecutor;
    /**
     * The single JDBC connection on which every prepared statement is built: the hand history
     * lookups, the player id lookups, the reads of old rows and the row-by-row inserts into the
     * _Copy tables. It is obtained once in applyUpgrade and kept for the whole run.
     */
    private Connection connection;

    /**
     * Value of the NAME column that marks a completed rebuild in the Property table. Only the
     * number of rows with this name matters to the logic; the stored VALUE is never read in this
     * class.
     */
    private static final String INTERIM_TABLES_FLAG = "InterimTablesCreated";

    public InterimTablesUpdate() {
        super(42, 43, 121);
    }

    /**
     * Runs every step one after another on the calling thread, over the shared fields. The rebuild
     * block and the swap block are separated only by the flag check. A run therefore either
     * performs both, or, after a completed rebuild, performs only the swap.
     */
    @Override
    public void applyUpgrade() {

        // Start time for the elapsed-seconds log line at the end. It is taken before waiting for
        // the server lock, so the reported duration includes any time spent waiting for that lock.
        long start = System.currentTimeMillis();

        // Only the lookup of the database, executor and connection is done under the server's
        // lock. All the upgrade work below runs on that one connection without holding the lock.
        synchronized (DatabaseServer.getInstance()) {

            // getQueryRunner yields the DatabaseTemplate that every later step works through. The
            // field must be set before any helper runs, because none of them checks it for null.
            this.database = DatabaseServer.getInstance().getQueryRunner();
            // The executor here and the connection below both come from getJdbcTemplate(), so
            // plain statements and prepared statements go to the same database.
            this.sqlExecutor = database.getJdbcTemplate();

            // The connection is kept in a field rather than fetched per statement, so the many
            // per-hand prepared statements in processHand and the copy methods all reuse it.
            this.connection = database.getJdbcTemplate().getConnection();
        }

        // Anything thrown inside this block reaches the single catch below, including the
        // RuntimeException raised by alterTournamentTable and the checked SQLExceptions passed
        // through rethrow, so all of them end the upgrade the same way.
        try {

            // The flag row makes the upgrade resumable. Once every interim table has been built
            // and filled, a restart goes straight to swapping the tables instead of re-parsing
            // every hand. If the flag is absent, the full rebuild runs again from the start, and
            // each create step drops any leftover _Copy table first.
            if (!hasInterimTablesFlag()) {
                // Order inside the rebuild matters. Custom functions must exist before the hero
                // summaries call TOWEEKID, TOWEEKDAYID and TOMONTHID. The fact tables must be
                // filled before the summaries aggregate them. Indexes are built after the bulk
                // inserts, but before the per-day and per-player summary queries that filter on
                // dayid and playerid.
                dropSummaryTables();

                // Removes the listed indexes before the rebuild starts. createIndexes later drops
                // each of its own names again just before creating it, so an index left behind by
                // an earlier attempt cannot block a restart.
                dropIndexes();

                createCustomFunctions();

                // This must run before the fact tables are filled, because it gives Tournament the
                // packed format column that the tournament hero summary later reads prizepool and
                // related values from.
                alterTournamentTable();

                // Every _Copy table is dropped and created empty here. Rows from an interrupted
                // earlier rebuild therefore cannot be counted twice by the summaries that
                // aggregate them.
                createInterimTables();

                // Fact population reads the old RingGamePlayerHand and TournamentPlayerHand rows
                // as the source of the columns it copies. The old tables must therefore still
                // exist at this point, and they are dropped only after the flag has been written.
                populateFactTables();

                // Besides the indexes, this adds foreign keys from the two tournament hand copies
                // to Tournament, after their rows are already in place, so the inserts in
                // populateFactTables run without maintaining any of them.
                createIndexes();

                // Hero summaries read only the two hero hand copies and, for the tournament
                // columns, the Tournament table.
                populateHeroSummaryTables();

                // HUD summaries read the two player hand copies one player id at a time. They do
                // not depend on the hero summaries built just before, so the two steps could swap
                // places without changing any result.
                populateHudSummaryTables();

                // The summary foreign key comes last in the rebuild, after the tournament hero
                // summary rows have been completed with values looked up from Tournament.
                createForeignKeys();

                // Written last in the rebuild, so the flag is only present when every interim
                // table is complete.
                markInterimTablesCreated();
            }

            // The old tables must be gone before the rename, since each _Copy table takes over
            // exactly the old table's name.
            dropOldTables();

            // After this call each old name again holds a table, now filled with the rebuilt rows
            // and carrying the indexes created on the copy.
            renameInterimTables();

            // This clears the flag only after the rename, so an interrupted swap is retried on the
            // next run rather than rebuilding everything.
            clearInterimTablesFlag();

        } catch (Exception e) {
            // Any failure stops the upgrade before the schema version is bumped, so the step is
            // attempted again on the next start.
            throw new RuntimeException("Database update failed", e);
        }

        // Reached only when the whole upgrade, including the rename, succeeded.
        updateSchemaVersion(this.database);

        // Integer division truncates to whole seconds. For example, 2999 ms of work logs as 2
        // seconds, and a run under one second logs as 0.
        Log.info("Schema update completed in " + (System.currentTimeMillis() - start) / 1000 + " seconds");
    }

    /**
     * This removes the resume flag row. It is also called before inserting the flag, so at most
     * one row exists.
     */
    private void clearInterimTablesFlag() {
        // Removes every row that has the flag name, whatever its VALUE. Duplicates inserted by
        // other code are therefore cleared too.
        sqlExecutor.update("DELETE FROM Property WHERE NAME = ?", INTERIM_TABLES_FLAG);
    }

    /**
     * The delete-then-insert leaves exactly one flag row, which is what the equality test on the
     * count requires.
     */
    private void markInterimTablesCreated() {
        // Clearing first is what keeps the row count at one even if this method were called twice
        // in a row.
        clearInterimTablesFlag();
        // The VALUE 'true' is informative only; hasInterimTablesFlag counts rows and ignores it.
        sqlExecutor.update("INSERT INTO Property (NAME, VALUE) VALUES (?, 'true')", INTERIM_TABLES_FLAG);
    }

    /**
     * The count must be exactly 1. Zero rows means the rebuild has not finished. Because the flag
     * is always deleted before it is inserted, a count above 1 does not arise from this class.
     */
    private boolean hasInterimTablesFlag() {
        // queryForInt returns the COUNT as an int. Zero rows and more than one row both read as
        // not finished, and the full rebuild then starts again from the beginning.
        return sqlExecutor.queryForInt("SELECT COUNT(*) FROM Property WHERE NAME=?", INTERIM_TABLES_FLAG) == 1;
    }

    /**
     * These indexes belong to the old tables and are dropped before the rebuild. IF EXISTS lets a
     * name that is already gone pass without error.
     */
    private void dropIndexes() {

        // The names are hard-coded rather than read from the schema, so only indexes with exactly
        // these names are removed. Any other index on the old tables stays until its table is
        // dropped, which removes the table's indexes with it.
        List<String> indexNames = Lists.newArrayList("RGH_IDX_1", "RGH_IDX_2", "RGH_IDX_3",
                "RHH_IDX_1", "RHH_IDX_2", "RHH_IDX_3", "RHH_IDX_4", "RHH_IDX_5",
                "THH_IDX_1", "THH_IDX_2", "THH_IDX_3", "THH_IDX_4", "THH_IDX_5",
                "THPS_IDX_1", "THPS_IDX_2", "THPS_IDX_3"
        );

        for (String name : indexNames) {
            // The name is concatenated into the SQL because DROP INDEX takes no bind parameter.
            // Every value comes from the literal list above.
            sqlExecutor.execute("drop index if exists " + name);
        }
    }

    /**
     * This step asks for no backup before it runs, even though it drops tables and replaces them
     * with the rebuilt copies.
     */
    @Override
    public boolean isBackupRequired() {
        return false;
    }

    /**
     * Hero summaries are built one dayid at a time from the filled _Copy hero hand tables. Each
     * insert groups one day's hands into one row per primary key combination. For example, 30
     * distinct days produce 30 INSERT ... SELECT statements per table.
     */
    private void populateHeroSummaryTables() {

        reportProgress("Populating ring game hero summary table");
        // Distinct day ids in ascending order. An empty hero hand copy gives an empty list and no
        // inserts, and the date UPDATE below then changes no rows.
        List<Integer> dayIdList = sqlExecutor.query("SELECT distinct dayid FROM ringgameherohand_copy ORDER BY dayid", new ObjectRowMapper());
        for (Integer dayId : dayIdList) {
            // One INSERT ... SELECT per day keeps each statement to a single day's hands, using
            // the dayid index created on the copy just before.
            insertRingGameHeroSummary(dayId);

        }
        // The inserts write 0 into weekid, weekdayid and monthid. This pass derives them from
        // dayid with the aliases registered in createCustomFunctions, so that step must have run
        // first.
        sqlExecutor.execute("UPDATE ringgameherosummary_copy SET " +
                "  weekid = TOWEEKID(dayid), " +
                "  weekdayid = TOWEEKDAYID(dayid), " +
                "  monthid = TOMONTHID(dayid)");

        reportProgress("Populating tournament hero summary table");
        // The same per-day pattern is applied to tournament hands.
        dayIdList = sqlExecutor.query("select distinct dayid from tournamentherohand_copy order by dayid", new ObjectRowMapper());
        // Days are read from the tournament hero copy on their own, because a day may have ring
        // game hands but no tournament hands, or the reverse.
        for (Integer dayId : dayIdList) {
            insertTournamentHeroSummary(dayId);
        }

        reportProgress("Updating tournament hero summary table");
        // The tournament summary insert leaves prizepool, entries and buyin empty and writes false
        // into iszoompoker. Each is then copied from the matching Tournament row. A summary row
        // whose tournamentid has no Tournament row gets NULL in these columns.
        sqlExecutor.execute("UPDATE tournamentherosummary_copy ths SET " +
                " prizepool = (SELECT prizepool FROM tournament t WHERE t.tournamentid = ths.tournamentid), " +
                " entries   = (SELECT entries FROM tournament t WHERE t.tournamentid = ths.tournamentid), " +
                " buyin     = (SELECT buyin FROM tournament t WHERE t.tournamentid = ths.tournamentid), " +
                " iszoompoker = (SELECT iszoompoker FROM tournament t WHERE t.tournamentid = ths.tournamentid)");
        // Runs after the Tournament lookups but does not depend on them. It only rewrites the
        // three zero placeholders written by insertTournamentHeroSummary, using the same aliases
        // as the ring game pass.
        sqlExecutor.execute("UPDATE tournamentherosummary_copy SET " +
                "  weekid = TOWEEKID(dayid), " +
                "  weekdayid = TOWEEKDAYID(dayid), " +
                "  monthid = TOMONTHID(dayid)");

    }

    /**
     * Walks every id from 1 to the largest playerid. Ids with no hands insert nothing, so gaps in
     * the id sequence are harmless. If the player table is empty, the maximum is not positive and
     * the loop body never runs.
     */
    private void populateHudSummaryTables() {

        reportProgress("Populating hud summary tables");

        // Uses the highest id in the player table rather than the ids present in the hand copies,
        // so the loop also visits players who have no fact rows. For those ids each insert selects
        // nothing.
        int maxPlayerId = sqlExecutor.queryForInt("select max(playerid) from player");

        // Progress is reported about 40 times. For example, a maximum of 1000 gives a tick of 25,
        // so a message appears at 25, 50, ... 1000. Below 40 players, the tick is clamped to 1 so
        // the modulo never divides by zero.
        int tick = Math.max(maxPlayerId / 40, 1);
        int i = 0;
        // The counter is raised at the top of the loop, so ids run from 1 to maxPlayerId
        // inclusive. With a maximum of 3, the calls use 1, 2 and 3.
        while (i < maxPlayerId) {
            i++;

            // With fewer than 40 players the tick is 1 and every id reports progress. With a
            // maximum of 1000 the first message appears at id 25.
            if (i % tick == 0) {
                // Integer percentage. For example, player 250 of 1000 prints 25%.
                reportProgress("Updating player " + i + " of " + maxPlayerId + " (" + (i * 100) / maxPlayerId + "%)");
            }

            // Both the tournament and the ring game summaries are built for each player id in the
            // same pass.
            insertHudSummary("TOURNAMENTPLAYERHAND_COPY", "TOURNAMENTPLAYERHUDSUMMARY_COPY", i);
            // Each call issues its own INSERT ... SELECT filtered by playerid. A player seen only
            // in ring games therefore adds no tournament summary rows, and the reverse.
            insertHudSummary("RINGGAMEPLAYERHAND_COPY", "RINGGAMEPLAYERHUDSUMMARY_COPY", i);

        }

    }

    /**
     * Aggregates one player's rows from a fact table into one HUD summary row per (playerid,
     * isplaymoney, iszoompoker, tablesize, gametypeid). This matches the summary table's primary
     * key, so one call never inserts two rows with the same key. The target column list and the
     * SELECT list are both generated from HandPlayerFact.values() in the same order, so the nth
     * stat column receives the nth sum.
     */
    private void insertHudSummary(String factTableName, String summaryTableName, int playerId) {

        // values() is read once, so the target column list and the SUM list walk the enum in the
        // same order within this statement.
        HandPlayerFact[] values = HandPlayerFact.values();

        // The embedded "--" markers are SQL line comments. Each must be followed by "\n", or the
        // rest of the statement would be commented out.
        String sql = "INSERT INTO " + summaryTableName + "\n" +
                "(playerid, isplaymoney, iszoompoker, tablesize, gametypeid, playername, \n" +
                " casinoid, lastseen, takeincents, showdowntakeincents, nonshowdowntakeincents,\n" +
                " takeinbigblinds, rakepaid,\n" +
                " -- stats start here\n" +
                Arrays.stream(values).map(HandPlayerFact::getDatabaseColumn).collect(Collectors.joining(", ")) +
                " -- stats end here\n" +
                ")\n" +
                "SELECT\n" +
                "  playerid, isplaymoney, iszoompoker, tablesize, gametypeid, playername, casinoid, \n" +
                "  MAX(starttime), SUM(takeincents), SUM(showdowntakeincents), SUM(nonshowdowntakeincents),\n" +
                "  SUM(takeinbigblinds), SUM(rakepaid),\n" +
                "  -- stats start here\n" +
                Arrays.stream(values).map(e -> "sum(" + e.toBitFieldDatabaseColumn() + ")").collect(Collectors.joining(", ")) +
                "-- stats end here\n" +
                "FROM " + factTableName + " WHERE playerid=? GROUP BY playerid, isplaymoney, iszoompoker, tablesize, gametypeid";

        // The only placeholder is the playerid filter. The table names are concatenated into the
        // SQL text, so they must be the fixed constants passed by populateHudSummaryTables.
        sqlExecutor.update(sql, playerId);
    }

    /**
     * Builds ring game hero summary rows for one day. The GROUP BY columns match the primary key
     * of RingGameHeroSummary_Copy. The three zeros are placeholders for weekid, monthid and
     * weekdayid, which are filled in afterwards.
     */
    private void insertRingGameHeroSummary(int dayId) {

        // Read once and used for both the target column list and the SUM list, which keeps the nth
        // fact column paired with the nth sum.
        HandPlayerFact[] values = HandPlayerFact.values();

        String sql = "INSERT INTO ringgameherosummary_copy\n" +
                "(dayid, isplaymoney, tablesize, gametypeid, positionid,\n" +
                " stakelevelid, casinoid, weekid, monthid, weekdayid,\n" +
                " iszoompoker, starttime, takeincents, showdowntakeincents, nonshowdowntakeincents,\n" +
                " takeinbigblinds, rakepaid,\n" +
                " -- stats start here\n" +
                Arrays.stream(values).map(HandPlayerFact::getDatabaseColumn).collect(Collectors.joining(", ")) +
                " -- stats end here\n" +
                ")\n" +
                "SELECT\n" +
                "  dayid, isplaymoney, tablesize, gametypeid, positionid, stakelevelid, casinoid, 0, 0, 0, iszoompoker,\n" +
                "  MAX(starttime), SUM(takeincents), SUM(showdowntakeincents), SUM(nonshowdowntakeincents),\n" +
                "  SUM(takeinbigblinds), SUM(rakepaid),\n" +
                "  -- stats start here\n" +
                Arrays.stream(values).map(e -> "sum(" + e.toBitFieldDatabaseColumn() + ")").collect(Collectors.joining(", ")) +
                "-- stats end here\n" +
                "FROM ringgameherohand_copy WHERE dayid=? GROUP BY dayid, isplaymoney, tablesize, gametypeid, positionid, stakelevelid, casinoid";

        // Binds dayId to the single placeholder, so each call adds exactly that day's rows.
        // Calling it twice for one day would insert the same key twice and fail on the primary
        // key.
        sqlExecutor.update(sql, dayId);
    }

    /**
     * Builds tournament hero summary rows for one day, keyed per tournament. The zeros are
     * placeholders for the week, month and weekday columns. The literal false is a placeholder for
     * iszoompoker, which is later overwritten from the Tournament table.
     */
    private void insertTournamentHeroSummary(int dayId) {

        // Produces the same fact column order as the ring game version. The two statements differ
        // only in their key columns, the placeholders and the grouping by tournamentid.
        HandPlayerFact[] values = HandPlayerFact.values();

        String sql = "INSERT INTO TOURNAMENTHEROSUMMARY_COPY\n" +
                "(dayid, isplaymoney, tablesize, gametypeid, positionid,\n" +
                " casinoid, tournamentid, weekid, monthid, weekdayid, iszoompoker, starttime, takeincents, showdowntakeincents, nonshowdowntakeincents,\n" +
                " takeinbigblinds, rakepaid,\n" +
                " -- stats start here\n" +
                Arrays.stream(values).map(HandPlayerFact::getDatabaseColumn).collect(Collectors.joining(", ")) +
                " -- stats end here\n" +
                ")\n" +
                "SELECT\n" +
                "  dayid, isplaymoney, tablesize, gametypeid, positionid,   casinoid, tournamentid, 0, 0, 0, false,\n" +
                "  MAX(starttime), SUM(takeincents), SUM(showdowntakeincents), SUM(nonshowdowntakeincents),\n" +
                "  SUM(takeinbigblinds), SUM(rakepaid),\n" +
                "  -- stats start here\n" +
                Arrays.stream(values).map(e -> "sum(" + e.toBitFieldDatabaseColumn() + ")").collect(Collectors.joining(", ")) +
                "-- stats end here\n" +
                "FROM tournamentherohand_copy WHERE dayid=? GROUP BY dayid, isplaymoney, tablesize, gametypeid, positionid, casinoid, tournamentid";


        // The DISTINCT query in populateHeroSummaryTables yields each day once, so no call repeats
        // a day and the grouped rows do not clash on the primary key.
        sqlExecutor.update(sql, dayId);
    }

    // renames the interim _Copy tables to their final names
    private void renameInterimTables() {

        reportProgress("Renaming interim tables");
        // IF EXISTS makes each rename a no-op when that interim table is absent, so a repeated
        // swap does not fail on tables already renamed.
        sqlExecutor.execute("ALTER TABLE IF EXISTS RingGameHeroHand_Copy RENAME TO RingGameHeroHand");
        // Ring game tables are renamed first and tournament tables second. No statement in this
        // list refers to another table in it, so their order carries no dependency.
        sqlExecutor.execute("ALTER TABLE IF EXISTS RingGameHeroSummary_Copy RENAME TO RingGameHeroSummary");
        sqlExecutor.execute("ALTER TABLE IF EXISTS RingGamePlayerHand_Copy RENAME TO RingGamePlayerHand");
        sqlExecutor.execute("ALTER TABLE IF EXISTS RingGamePlayerHudSummary_Copy RENAME TO RingGamePlayerHudSummary");

        sqlExecutor.execute("ALTER TABLE IF EXISTS TournamentHeroHand_Copy RENAME TO TournamentHeroHand");
        sqlExecutor.execute("ALTER TABLE IF EXISTS TournamentHeroSummary_Copy RENAME TO TournamentHeroSummary");
        sqlExecutor.execute("ALTER TABLE IF EXISTS TournamentPlayerHand_Copy RENAME TO TournamentPlayerHand");
        sqlExecutor.execute("ALTER TABLE IF EXISTS TournamentPlayerHudSummary_Copy RENAME TO TournamentPlayerHudSummary");

    }

    /**
     * Each drop uses IF EXISTS, so a database that never had one of these tables, or a repeated
     * run, does not fail.
     */
    private void dropOldTables() {

        reportProgress("Dropping old RingGameHeroHand table");
        // Each call checks INFORMATION_SCHEMA once and then drops. The eight calls are
        // independent, so a failure midway leaves the later old tables in place for the next
        // attempt to handle.
        dropOldTable("RingGameHeroHand");

        reportProgress("Dropping old RingGameHeroHand table");
        dropOldTable("RingGameHeroSummary");

        reportProgress("Dropping old RingGameHeroSummary table");
        dropOldTable("RingGamePlayerHand");

        reportProgress("Dropping old RingGamePlayerHand table");
        dropOldTable("RingGamePlayerHudSummary");

        reportProgress("Dropping old RingGamePlayerHudSummary table");
        dropOldTable("TournamentHeroHand");

        reportProgress("Dropping old TournamentHeroHand table");
        dropOldTable("TournamentHeroSummary");

        reportProgress("Dropping old TournamentHeroSummary table");
        dropOldTable("TournamentPlayerHand");

        reportProgress("Dropping old TournamentPlayerHand table");
        // This is the last table handled. After this call, every old table whose copy was still
        // waiting has been removed.
        dropOldTable("TournamentPlayerHudSummary");

        reportProgress("Dropping old TournamentPlayerHudSummary table");
    }

    // drops a table only while its _Copy table still waits to take over the name
    private void dropOldTable(String tableName) {
        // H2 stores unquoted identifiers in upper case, so the name is upper-cased to match.
        // Locale.ROOT stops the letter i from turning into a dotted capital under a Turkish
        // default locale. For example, RingGameHeroHand becomes RINGGAMEHEROHAND_COPY.
        String copyName = (tableName + "_Copy").toUpperCase(Locale.ROOT);
        // A count of zero means the copy was already renamed to tableName, so dropping it now
        // would destroy the rebuilt data. In that case the table is left untouched.
        if (sqlExecutor.queryForInt("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?", copyName) > 0) {
            // tableName comes only from the fixed calls in dropOldTables, so the concatenation is
            // limited to those eight names.
            sqlExecutor.execute("DROP TABLE IF EXISTS " + tableName);
        }
    }

    /**
     * Re-derives every fact row by re-parsing each stored hand history, for game ids 1 up to the
     * largest gameid in Hand. Ids without a stored text are skipped quietly.
     */
    private void populateFactTables() {

        reportProgress("Populating fact tables");

        // Game ids are walked as a dense range from 1 to this maximum. An id with no stored text
        // costs only one lookup in handhistorytext before processHand returns.
        int maxGameId = sqlExecutor.queryForInt("select max(gameid) from Hand");
        // Same progress pacing as for players. For example, 200000 hands give a tick of 5000,
        // which is about 40 messages.
        int tick = Math.max(maxGameId / 40, 1);

        int i = 0;
        // i is raised before use, so the last pass processes maxGameId itself, and id 0 is never
        // requested.
        while (i < maxGameId) {

            i++;
            if (i % tick == 0) {
                // Uses the same int arithmetic as the player loop. For example, hand 50000 of
                // 200000 prints 25%.
                reportProgress("Updating hand " + i + " of " + maxGameId + " (" + (i * 100) / maxGameId + "%)");
            }

            // processHand catches its own parsing, statistics and insert failures, so the loop
            // moves on past bad hands. An exception thrown before its try blocks, such as from
            // getHandHistoryText or the hero's findPlayerId, escapes here instead and ends the
            // whole upgrade.
            processHand(i);

        }
    }

    /**
     * Rebuilds every player's fact rows for one hand. All failures inside are logged and the hand
     * is skipped, so one bad hand never aborts the whole upgrade. A failure partway through the
     * player loop leaves the rows already inserted for earlier players in place.
     */
    private void processHand(int handId) {

        // try to read the matching hand history text, we need it to parse the hand
        String handHistoryText = getHandHistoryText(handId);

        // No stored hand history text means there is nothing to parse.
        if (handHistoryText == null) {
            return;
        }

        // Declared outside the try so that the null check and the rest of the method can use the
        // parsed hand.
        Hand hand;
        try {
            // Parsing can either throw or return null. Both outcomes are treated as "skip this
            // hand" below, with different log levels.
            hand = HandHistoryParser.parseHandOrNull(handHistoryText);
        } catch (Exception uhe) {
            // The first line of the text identifies the hand in the log. substringBefore returns
            // the whole text when it contains no newline.
            Log.error("Couldn't parse hand history text: ");
            Log.error(handId + ": " + StringUtils.substringBefore(handHistoryText, "\n"), uhe);
            return;
        }

        // A null result is logged only as a warning, while a thrown exception above is logged as
        // an error with its stack trace.
        if (hand == null) {
            Log.warning("Skipping hand " + handId + ": Can't be parsed.");
            return;
        }

        // Looked up once and reused: it is both the hero's own id and the heroid stamped onto
        // every player row of the hand. It is -1 when no matching Player row exists.
        int heroId = findPlayerId(hand.getHero());

        HandSummary handSummary;
        try {
            // Building the summary is where the per-player statistics are computed, so its errors
            // are caught on their own and reported with the parsed network and hand number.
            handSummary = new HandSummary(hand, true);
        } catch (Exception e) {
            // Names the hand by its parsed network and hand number; the next line adds the
            // database game id and the first line of the text.
            Log.error("Couldn't calculate statistics for hand " + hand.getPokerNetwork() + " " + hand.getHandNumber());
            Log.error("handId: " + handId + ", first line: " + StringUtils.substringBefore(handHistoryText, "\n"), e);
            return;
        }

        // loop through all players in this hand
        try {
            // The board is encoded once per hand and shared by every player row.
            int encodedBoard = IntCardCodec.encodeBoardCards(hand.getFlop(), hand.getTurn(), hand.getRiver());
            // Iterates the per-player summaries that HandSummary built. Rows are inserted one
            // statement at a time, not batched.
            for (HandPlayerSummary playerSummary : handSummary.getPlayerSummaries()) {

                Player player = playerSummary.getPlayer();
                // The hero is recognised by equality with the parsed hero, not by player id.
                boolean isHero = player.equals(hand.getHero());

                // Every other player costs one query against the player table. A result of -1
                // skips that player.
                int playerId = isHero ? heroId : findPlayerId(player);

                // A player without a Player row cannot be keyed, so no fact row is written for
                // them.
                if (playerId == -1) {
                    // A skipped player writes nothing to either table, but the loop continues with
                    // the remaining players of the hand.
                    continue;
                }

                // The four longs fill factspacked1 to factspacked4, in that order.
                final long[] allPacked = HandPlayerFactSet.calculate(playerSummary).toPackedArray();

                // The hole cards are looked up in the hand's card map using this Player object as
                // the key, so it must equal the key the parser stored.
                int encodedCards = IntCardCodec.encodeCards(hand.getCardsMap().get(player));

                // The hand decides which pair of copy tables receives rows: the two tournament
                // copies, or the two lower-case named ring game copies.
                if (hand.isTournament()) {
                    // Every seated player, the hero included, gets a player-table row carrying
                    // heroid. The hero additionally gets a hero-table row. The hero tables have no
                    // heroid column, so addHeroId is false and the -1 is never bound.
                    copyTournamentPlayerHand(handId, playerId, allPacked, heroId, true, "TournamentPlayerHand_Copy", encodedCards, encodedBoard);
                    if (isHero) {
                        copyTournamentPlayerHand(handId, playerId, allPacked, -1, false, "TournamentHeroHand_Copy", encodedCards, encodedBoard);
                    }
                } else {
                    // Ring game rows follow the same pattern as the tournament branch: one
                    // player-table row with heroid for each seated player, and one extra
                    // hero-table row for the hero.
                    copyRingGamePlayerHand(handId, playerId, allPacked, heroId, true, "ringgameplayerhand_copy", encodedCards, encodedBoard);
                    if (isHero) {
                        copyRingGamePlayerHand(handId, playerId, allPacked, -1, false, "ringgameherohand_copy", encodedCards, encodedBoard);
                    }
                }
            }
        } catch (Exception e) {
            // Logs both the network hand number and the database game id, so a skipped hand can be
            // found either from the site's numbering or from the table.
            Log.error("Couldn't insert into fact tables: hand " + hand.getPokerNetwork() + " " + hand.getHandNumber());
            Log.error("handId: " + handId + ", first line: " + StringUtils.substringBefore(handHistoryText, "\n"), e);
        }
    }

    /**
     * Copies one old ringgameplayerhand row into a new fact table. The stored columns are kept,
     * while downCards, board and the four packed fact columns are replaced by freshly computed
     * values. If no old row exists for this game and player, nothing is written.
     */
    private void copyRingGamePlayerHand(int gameId, int playerId, long[] allPacked,
                                        int heroId, boolean addHeroId, String newTableName, int encodedCards, int encodedBoard) throws SQLException {

        // The source is the old, not yet renamed ringgameplayerhand table, looked up by the same
        // gameid and playerid that the new row will carry.
        try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM ringgameplayerhand where gameid=? and playerid=?")) {

            statement.setInt(1, gameId);
            statement.setInt(2, playerId);

            try (ResultSet resultSet = statement.executeQuery()) {

                // No old row means nothing is written for this player. A hand that was only parsed
                // from text cannot create fact rows on its own.
                if (!resultSet.next()) {
                    return;
                }


                // Standard JDBC getters turn SQL NULL into 0 for numbers and false for booleans,
                // so a NULL sessionId is copied as 0, which matches the new column's default.
                int sessionId = resultSet.getInt("sessionId");
                String playerName = resultSet.getString("playerName");
                int seatNumber = resultSet.getInt("seatNumber");
                int gameTypeId = resultSet.getInt("gametypeid");
                int stakeLevelId = resultSet.getInt("stakelevelid");
                int casinoId = resultSet.getInt("casinoid");
                int tableId = resultSet.getInt("tableid");
                int positionId = resultSet.getInt("positionid");
                String tableName = resultSet.getString("tableName");
                int dayId = resultSet.getInt("dayid");
                int weekId = resultSet.getInt("weekid");
                int monthId = resultSet.getInt("monthid");
                int weekdayId = resultSet.getInt("weekdayid");
                int hourId = resultSet.getInt("hourid");
                boolean isPlayMoney = resultSet.getBoolean("isplaymoney");
                boolean isZoomPoker = resultSet.getBoolean("iszoompoker");
                // getTimestamp yields null for a NULL startTime, and that null is bound as-is into
                // the nullable startTime column.
                Timestamp startTime = resultSet.getTimestamp("startTime");
                int tableSize = resultSet.getInt("tableSize");
                long takeInCents = resultSet.getLong("takeInCents");
                long showdownTakeInCents = resultSet.getLong("showdowntakeincents");
                // JDBC column labels are matched without regard to case, which is why mixed
                // spellings such as nonshowdowntakeInCents still resolve.
                long nonShowdownTakeInCents = resultSet.getLong("nonshowdowntakeInCents");
                double takeInBigBlinds = resultSet.getDouble("takeInBigBlinds");
                int handTypeId = resultSet.getInt("handtypeid");
                // The old numPlayersSittingIn value is written into the new
                // number_of_seated_players column.
                int numPlayersSittingIn = resultSet.getInt("numPlayersSittingIn");
                int allInStreetId = resultSet.getInt("allInStreetId");
                double equityPercentage = resultSet.getDouble("equityPercentage");
                long equityValueDiffInCents = resultSet.getLong("equityValueDiffInCents");
                int star = resultSet.getInt("star");
                long rakePaid = resultSet.getLong("rakePaid");

                // This statement has 37 placeholders, or 38 with heroid. Their count and order
                // must match the setXxx indices below one for one.
                String sql = "insert into " + newTableName + " (" +
                        "gameid                       ," +
                        "sessionid                    ," +
                        "playerid                     ," +
                        "playerName                   ," +
                        "seatnumber                   ," +
                        "gametypeid                   ," +
                        "stakelevelid                 ," +
                        "casinoid                     ," +
                        "tableid                      ," +
                        "positionid                   ," +
                        "tablename                    ," +
                        "dayid                        ," +
                        "weekid                       ," +
                        "monthid                      ," +
                        "weekdayid                    ," +
                        "hourid                       ," +
                        "isplaymoney                  ," +
                        "iszoompoker                  ," +
                        "startTime                    ," +
                        "tableSize                    ," +
                        "takeInCents                  ," +
                        "showdowntakeInCents          ," +
                        "nonshowdowntakeInCents       ," +
                        "takeInBigBlinds              ," +
                        "downCards                    ," +
                        "board                        ," +
                        "handtypeid                   ," +
                        "number_of_seated_players     ," +
                        "allInStreetId                ," +
                        "equityPercentage             ," +
                        "equityValueDiffInCents       ," +
                        "star                         ," +
                        "rakePaid                     ," +
                        "factspacked1                 ," +
                        "factspacked2                 ," +
                        "factspacked3                 ," +
                        "factspacked4                 " +
                        (addHeroId ? ", heroid" : "") +
                        ") values ("
                        + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?"
                        + ", ?, ?, ?"
                        + (addHeroId ? ", ?" : "")
                        + ")";
                // Prepared for each copied row and closed by try-with-resources. The SQL text
                // varies only by table name and by the optional heroid suffix.
                try (PreparedStatement copyStmt = connection.prepareStatement(sql)) {
                    // Indices 1 to 24 follow the column list in order, with downCards and board at
                    // 25 and 26.
                    copyStmt.setInt(1, gameId);
                    copyStmt.setInt(2, sessionId);
                    copyStmt.setInt(3, playerId);
                    copyStmt.setString(4, playerName);
                    copyStmt.setInt(5, seatNumber);
                    copyStmt.setInt(6, gameTypeId);
                    copyStmt.setInt(7, stakeLevelId);
                    copyStmt.setInt(8, casinoId);
                    copyStmt.setInt(9, tableId);
                    copyStmt.setInt(10, positionId);
                    copyStmt.setString(11, tableName);
                    copyStmt.setInt(12, dayId);
                    copyStmt.setInt(13, weekId);
                    copyStmt.setInt(14, monthId);
                    copyStmt.setInt(15, weekdayId);
                    copyStmt.setInt(16, hourId);
                    copyStmt.setBoolean(17, isPlayMoney);
                    copyStmt.setBoolean(18, isZoomPoker);
                    copyStmt.setTimestamp(19, startTime);
                    copyStmt.setInt(20, tableSize);
                    copyStmt.setLong(21, takeInCents);
                    copyStmt.setLong(22, showdownTakeInCents);
                    copyStmt.setLong(23, nonShowdownTakeInCents);
                    copyStmt.setDouble(24, takeInBigBlinds);
                    // These are the freshly encoded hole cards and board, not the old table's
                    // values.
                    copyStmt.setInt(25, encodedCards);
                    copyStmt.setInt(26, encodedBoard);
                    copyStmt.setInt(27, handTypeId);
                    copyStmt.setInt(28, numPlayersSittingIn);
                    copyStmt.setInt(29, allInStreetId);
                    copyStmt.setDouble(30, equityPercentage);
                    copyStmt.setLong(31, equityValueDiffInCents);
                    copyStmt.setInt(32, star);
                    copyStmt.setLong(33, rakePaid);
                    // Indexes 0 to 3 of the packed array are read. An array with fewer than four
                    // entries throws ArrayIndexOutOfBoundsException, which processHand's catch
                    // logs.
                    copyStmt.setLong(34, allPacked[0]);
                    copyStmt.setLong(35, allPacked[1]);
                    copyStmt.setLong(36, allPacked[2]);
                    copyStmt.setLong(37, allPacked[3]);

                    // Index 38 exists only when heroid was appended to both the column list and
                    // the placeholders.
                    if (addHeroId) {
                        // For each player this is the hero's id looked up in processHand. When the
                        // hero has no Player row, every other player's row stores -1 here.
                        copyStmt.setInt(38, heroId);
                    }

                    // A second row with the same gameid and playerid in the target table violates
                    // its primary key. The SQLException propagates to processHand, which logs it
                    // and stops handling that hand.
                    copyStmt.executeUpdate();
                }
            }
        }
    }

    private int packBoard(ResultSet resultSet) throws SQLException {
        Card flop1 = CardUtils.toCard(resultSet.getByte("flop1"));
        Card flop2 = CardUtils.toCard(resultSet.getByte("flop2"));
        Card flop3 = CardUtils.toCard(resultSet.getByte("flop3"));
        Card[] flopCards;
        if (flop1 == null) {
            flopCards = null;
        } else {
            flopCards = new Card[]{flop1, flop2, flop3};
        }
        Card turnCard = CardUtils.toCard(resultSet.getByte("turn"));
        Card riverCard = CardUtils.toCard(resultSet.getByte("river"));

        return IntCardCodec.encodeBoardCards(flopCards, turnCard, riverCard);
    }

    /**
     * Same copy as for ring games, with tournament columns added. weekid, monthid and weekdayid
     * are recomputed from startTime rather than copied, and the format flags are packed from the
     * old row's boolean format columns. SQL errors are rethrown unchecked.
     */
    private void copyTournamentPlayerHand(int gameId, int playerId, long[] allPacked,
                                          int heroId, boolean addHeroId, String newTableName, int encodedCards, int encodedBoard) {

        // Reads the old tournamentplayerhand row, which still holds the individual boolean format
        // columns that packTournamentFormats needs.
        try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM tournamentplayerhand where gameid=? and playerid=?")) {

            statement.setInt(1, gameId);
            statement.setInt(2, playerId);

            try (ResultSet resultSet = statement.executeQuery()) {

                // No old row means no row in either tournament copy for this player.
                if (!resultSet.next()) {
                    return;
                }

                // NULL numeric columns come back as 0 and NULL booleans as false here as well.
                int sessionId = resultSet.getInt("sessionId");
                String playerName = resultSet.getString("playerName");
                int seatNumber = resultSet.getInt("seatNumber");
                int gameTypeId = resultSet.getInt("gametypeid");
                int stakeLevelId = resultSet.getInt("stakelevelid");
                // The tournament id, buy-in, entries and prize pool are copied from the hand row,
                // not from the Tournament table.
                int tournamentId = resultSet.getInt("tournamentid");
                int buyIn = resultSet.getInt("buyin");
                int entries = resultSet.getInt("entries");
                long prizePool = resultSet.getLong("prizepool");
                int casinoId = resultSet.getInt("casinoid");
                int tableId = resultSet.getInt("tableid");
                int positionId = resultSet.getInt("positionid");
                String tableName = resultSet.getString("tableName");
                Timestamp startTime = resultSet.getTimestamp("startTime");
                // startTime must be non-null here, because its millisecond value seeds the week,
                // month and weekday calculation.
                final DateTime start = new DateTime(startTime.getTime());
                // dayid keeps its stored value, while the three ids after it are recomputed from
                // the timestamp.
                int dayId = resultSet.getInt("dayid");
                // new DateTime(long) uses the JVM's default time zone, so these derived ids depend
                // on the zone of the machine running the upgrade.
                int weekId = DateMath.weekNumber(start);
                int monthId = DateMath.monthNumber(start);
                int weekdayId = DateMath.dayOfWeek(start);
                int hourId = resultSet.getInt("hourid");
                boolean isPlayMoney = resultSet.getBoolean("isplaymoney");
                boolean isZoomPoker = resultSet.getBoolean("iszoompoker");
                // This reads one boolean column per TournamentFormat from the old
                // tournamentplayerhand row.
                int sharkscopeformatflagspacked = packTournamentFormats(resultSet);
                int tableSize = resultSet.getInt("tableSize");
                long takeInCents = resultSet.getLong("takeInCents");
                long showdownTakeInCents = resultSet.getLong("showdowntakeincents");
                long nonShowdownTakeInCents = resultSet.getLong("nonshowdowntakeInCents");
                double takeInBigBlinds = resultSet.getDouble("takeInBigBlinds");
                int handTypeId = resultSet.getInt("handtypeid");
                int numPlayersSittingIn = resultSet.getInt("numPlayersSittingIn");
                int allInStreetId = resultSet.getInt("allInStreetId");
                double equityPercentage = resultSet.getDouble("equityPercentage");
                long equityValueDiffInCents = resultSet.getLong("equityValueDiffInCents");
                int star = resultSet.getInt("star");
                long rakePaid = resultSet.getLong("rakePaid");

                // This statement has 42 placeholders, or 43 with heroid. They must stay aligned
                // with the setter indices below.
                String sql = "insert into " + newTableName + " (" +
                        "gameid                       ," +
                        "sessionid                    ," +
                        "playerid                     ," +
                        "playerName                   ," +
                        "seatnumber                   ," +
                        "gametypeid                   ," +
                        "stakelevelid                 ," +
                        "tournamentid                 ," +
                        "buyin                 ," +
                        "entries                 ," +
                        "prizepool                 ," +
                        "casinoid                     ," +
                        "tableid                      ," +
                        "positionid                   ," +
                        "tablename                    ," +
                        "dayid                        ," +
                        "weekid                       ," +
                        "monthid                      ," +
                        "weekdayid                    ," +
                        "hourid                       ," +
                        "isplaymoney                  ," +
                        "iszoompoker                  ," +
                        "sharkscopeformatflagspacked                       ," +
                        "startTime                    ," +
                        "tableSize                    ," +
                        "takeInCents                  ," +
                        "showdowntakeInCents          ," +
                        "nonshowdowntakeInCents       ," +
                        "takeInBigBlinds              ," +
                        "downCards                    ," +
                        "board                        ," +
                        "handtypeid                   ," +
                        "number_of_seated_players     ," +
                        "allInStreetId                ," +
                        "equityPercentage             ," +
                        "equityValueDiffInCents       ," +
                        "star                         ," +
                        "rakePaid                     ," +
                        "factspacked1                 ," +
                        "factspacked2                 ," +
                        "factspacked3                 ," +
                        "factspacked4                 " +
                        (addHeroId ? ", heroid" : "") +
                        ") values ("
                        + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?, ?, ?"
                        + ", ?, ?, ?, ?, ?, ?"
                        + (addHeroId ? ", ?" : "")
                        + ")";
                // Binding order mirrors the column list. The tournament fields take 8 to 11 and
                // the packed formats take 23, which shifts every later index by five compared with
                // the ring game insert. For example, downCards is 30 here and 25 there.
                try (PreparedStatement copyStmt = connection.prepareStatement(sql)) {
                    copyStmt.setInt(1, gameId);
                    copyStmt.setInt(2, sessionId);
                    copyStmt.setInt(3, playerId);
                    copyStmt.setString(4, playerName);
                    copyStmt.setInt(5, seatNumber);
                    copyStmt.setInt(6, gameTypeId);
                    copyStmt.setInt(7, stakeLevelId);
                    copyStmt.setInt(8, tournamentId);
                    copyStmt.setInt(9, buyIn);
                    copyStmt.setInt(10, entries);
                    copyStmt.setLong(11, prizePool);
                    copyStmt.setInt(12, casinoId);
                    copyStmt.setInt(13, tableId);
                    copyStmt.setInt(14, positionId);
                    copyStmt.setString(15, tableName);
                    copyStmt.setInt(16, dayId);
                    copyStmt.setInt(17, weekId);
                    copyStmt.setInt(18, monthId);
                    copyStmt.setInt(19, weekdayId);
                    copyStmt.setInt(20, hourId);
                    copyStmt.setBoolean(21, isPlayMoney);
                    copyStmt.setBoolean(22, isZoomPoker);
                    // The packed format value computed above from the old row's booleans.
                    copyStmt.setInt(23, sharkscopeformatflagspacked);
                    copyStmt.setTimestamp(24, startTime);
                    copyStmt.setInt(25, tableSize);
                    copyStmt.setLong(26, takeInCents);
                    copyStmt.setLong(27, showdownTakeInCents);
                    copyStmt.setLong(28, nonShowdownTakeInCents);
                    copyStmt.setDouble(29, takeInBigBlinds);
                    copyStmt.setInt(30, encodedCards);
                    copyStmt.setInt(31, encodedBoard);
                    copyStmt.setInt(32, handTypeId);
                    copyStmt.setInt(33, numPlayersSittingIn);
                    copyStmt.setInt(34, allInStreetId);
                    copyStmt.setDouble(35, equityPercentage);
                    copyStmt.setLong(36, equityValueDiffInCents);
                    copyStmt.setInt(37, star);
                    copyStmt.setLong(38, rakePaid);
                    // The same four packed fact longs as in the ring game path, here at indices 39
                    // to 42.
                    copyStmt.setLong(39, allPacked[0]);
                    copyStmt.setLong(40, allPacked[1]);
                    copyStmt.setLong(41, allPacked[2]);
                    copyStmt.setLong(42, allPacked[3]);

                    // Index 43 is bound only when heroid is part of the statement.
                    if (addHeroId) {
                        copyStmt.setInt(43, heroId);
                    }

                    // A primary key clash or a value too long for its column raises SQLException
                    // here, which the catch below passes on unchecked.
                    copyStmt.executeUpdate();
                }
            }

        } catch (SQLException exc) {
            // rethrow throws the SQLException itself, so processHand's catch(Exception) still
            // receives it and logs the hand.
            rethrow(exc);
        }
    }

    /**
     * Returns the lowest playerid matching the player's network id and name, or -1 when none
     * exists. The ORDER BY makes the choice stable if duplicates are present.
     */
    private int findPlayerId(Player player) {

        // Matches a stored player by network id and exact name, so the same name on two networks
        // resolves to two different ids.
        try (PreparedStatement statement = connection.prepareStatement("select playerid from player where casinoid=? and name=? order by playerId")) {

            // The casinoid column holds the id of the player's poker network.
            statement.setInt(1, player.getPokerNetwork().getId());
            statement.setString(2, player.getName());

            try (ResultSet resultSet = statement.executeQuery()) {

                if (resultSet.next()) {
                    // Only the first row is read; with ORDER BY playerId, that is the lowest
                    // matching id.
                    return resultSet.getInt(1);
                }

            }

        } catch (SQLException exc) {
            // The SQLException leaves through rethrow, so the return below is reached only when no
            // row matched.
            rethrow(exc);
        }
        return -1;
    }

    /**
     * Returns the stored hand history text for a game id, or null when handhistorytext has no row
     * for it; a NULL text column also yields null. SQL errors leave through rethrow rather than
     * being turned into null.
     */
    @Nullable
    private String getHandHistoryText(int handId) {

        try (PreparedStatement statement = connection.prepareStatement("select text from handhistorytext where gameid=?")) {

            statement.setInt(1, handId);

            try (ResultSet resultSet = statement.executeQuery()) {

                if (resultSet.next()) {
                    // Only the first row is used if several rows share a gameid.
                    return resultSet.getString("text");
                }

            }
        } catch (SQLException e) {
            rethrow(e);
        }
        return null;
    }

    /**
     * Each create method drops its _Copy table first, so a rebuild restarted after a crash begins
     * from empty tables.
     */
    private void createInterimTables() {

        reportProgress("Creating interim tables");

        // None of these CREATE statements refers to another _Copy table, so their order among
        // themselves carries no dependency.
        createRingGameHeroHandTable();
        createRingGamePlayerHandTable();
        createTournamentHeroHandTable();
        createTournamentPlayerHandTable();
        createRingGameHeroSummaryTable();
        createRingGamePlayerHudSummaryTable();
        createTournamentHeroSummaryTable();
        createTournamentPlayerHudSummaryTable();
    }

    /**
     * The primary key is the same tuple that insertHudSummary groups by, so each grouped row fits
     * exactly one key.
     */
    private void createTournamentPlayerHudSummaryTable() {

        // Dropping first means a half-filled table from an interrupted attempt is discarded
        // instead of causing an error that the table already exists.
        sqlExecutor.execute("DROP TABLE IF EXISTS TournamentPlayerHudSummary_Copy");

        // The stat columns must cover every name produced by HandPlayerFact.getDatabaseColumn,
        // because insertHudSummary lists all of them and a missing column makes each HUD insert
        // fail. lastSeen is NOT NULL and receives MAX(starttime).
        sqlExecutor.execute("CREATE TABLE TournamentPlayerHudSummary_Copy (\n" +
                "  playerid                              INTEGER     NOT NULL,\n" +
                "  isplaymoney                           BOOLEAN     NOT NULL,\n" +
                "  iszoompoker                           BOOLEAN     NOT NULL,\n" +
                "  tableSize                             INTEGER     NOT NULL,\n" +
                "  gametypeid                            INTEGER     NOT NULL,\n" +
                "\n" +
                "  playerName                            VARCHAR(32) NOT NULL,\n" +
                "  casinoid                              INTEGER     NOT NULL,\n" +
                "  lastSeen                              DATETIME    NOT NULL,\n" +
                "  takeInCents                           BIGINT,\n" +
                "  showdowntakeInCents                   BIGINT,\n" +
                "  nonshowdowntakeInCents                BIGINT,\n" +
                "  takeInBigBlinds                       DOUBLE,\n" +
                "  rakePaid                              BIGINT,\n" +
                "\n" +
                "  times_seen                            INTEGER,\n" +
                "  sat_in                                INTEGER,\n" +
                "  flop_seen                             INTEGER,\n" +
                "  vpip                                  INTEGER,\n" +
                "  preflop_raise                         INTEGER,\n" +
                "  called_preflop_raise                  INTEGER,\n" +
                "  called_preflop_raise_op               INTEGER,\n" +
                "  unopened_preflop_raise                INTEGER,\n" +
                "  unopened_preflop_raise_op             INTEGER,\n" +
                "  threebet_op                           INTEGER,\n" +
                "  threebet                              INTEGER,\n" +
                "  folded_to_threebet_op                 INTEGER,\n" +
                "  folded_to_threebet                    INTEGER,\n" +
                "  fourbet_op                            INTEGER,\n" +
                "  fourbet                               INTEGER,\n" +
                "  folded_to_fourbet_op                  INTEGER,\n" +
                "  folded_to_fourbet                     INTEGER,\n" +
                "\n" +
                "  squeeze_bet_op                        INTEGER,\n" +
                "  squeeze_bet                           INTEGER,\n" +
                "  folded_to_squeeze_bet_when_raiser_op  INTEGER,\n" +
                "  folded_to_squeeze_bet_when_raiser     INTEGER,\n" +
                "  folded_to_squeeze_bet_when_caller_op  INTEGER,\n" +
                "  folded_to_squeeze_bet_when_caller     INTEGER,\n" +
                "  squeeze_bet_in_position_op            INTEGER,\n" +
                "  squeeze_bet_in_position               INTEGER,\n" +
                "  squeeze_bet_out_of_position_op        INTEGER,\n" +
                "  squeeze_bet_out_of_position           INTEGER,\n" +
                "\n" +
                "  folded_to_threebet_in_position_op     INTEGER,\n" +
                "  folded_to_threebet_in_position        INTEGER,\n" +
                "  folded_to_threebet_out_of_position_op INTEGER,\n" +
                "  folded_to_threebet_out_of_position    INTEGER,\n" +
                "\n" +
                "  threebet_bb                           INTEGER,\n" +
                "  threebet_sb                           INTEGER,\n" +
                "  threebet_btn                          INTEGER,\n" +
                "  threebet_co                           INTEGER,\n" +
                "  threebet_mp                           INTEGER,\n" +
                "  threebet_ep                           INTEGER,\n" +
                "  threebet_opportunity_bb               INTEGER,\n" +
                "  threebet_opportunity_sb               INTEGER,\n" +
                "  threebet_opportunity_btn              INTEGER,\n" +
                "  threebet_opportunity_co               INTEGER,\n" +
                "  threebet_opportunity_mp               INTEGER,\n" +
                "  threebet_opportunity_ep               INTEGER,\n" +
                "  fourbet_bb                            INTEGER,\n" +
                "  fourbet_sb                            INTEGER,\n" +
                "  fourbet_btn                           INTEGER,\n" +
                "  fourbet_co                            INTEGER,\n" +
                "  fourbet_mp                            INTEGER,\n" +
                "  fourbet_ep                            INTEGER,\n" +
                "  fourbet_opportunity_bb                INTEGER,\n" +
                "  fourbet_opportunity_sb                INTEGER,\n" +
                "  fourbet_opportunity_btn               INTEGER,\n" +
                "  fourbet_opportunity_co                INTEGER,\n" +
                "  fourbet_opportunity_mp                INTEGER,\n" +
                "  fourbet_opportunity_ep                INTEGER,\n" +
                "\n" +
                "  steal_attempt_sb_op                   INTEGER,\n" +
                "  steal_attempt_sb                      INTEGER,\n" +
                "  steal_attempt_btn_op                  INTEGER,\n" +
                "  steal_attempt_btn                     INTEGER,\n" +
                "  steal_attempt_op                      INTEGER,\n" +
                "  steal_attempt                         INTEGER,\n" +
                "  facing_steal_attempt_bb               INTEGER,\n" +
                "  facing_steal_attempt_sb               INTEGER,\n" +
                "  facing_steal_attempt                  INTEGER,\n" +
                "  folded_to_steal_attempt_bb            INTEGER,\n" +
                "  folded_to_steal_attempt_sb            INTEGER,\n" +
                "  folded_to_steal_attempt               INTEGER,\n" +
                "  called_steal_attempt_bb               INTEGER,\n" +
                "  called_steal_attempt_sb               INTEGER,\n" +
                "  called_steal_attempt                  INTEGER,\n" +
                "  raised_steal_attempt_bb               INTEGER,\n" +
                "  raised_steal_attempt_sb               INTEGER,\n" +
                "  raised_steal_attempt                  INTEGER,\n" +
                "  folded_vs_resteal_btn_op              INTEGER,\n" +
                "  folded_vs_resteal_btn                 INTEGER,\n" +
                "  folded_vs_resteal_sb_op               INTEGER,\n" +
                "  folded_vs_resteal_sb                  INTEGER,\n" +
                "  folded_vs_resteal_op                  INTEGER,\n" +
                "  folded_vs_resteal                     INTEGER,\n" +
                "\n" +
                "  postflop_bet                          INTEGER,\n" +
                "  postflop_raised                       INTEGER,\n" +
                "  postflop_called                       INTEGER,\n" +
                "  postflop_folded                       INTEGER,\n" +
                "  postflop_call_fold_bet_or_raise       INTEGER,\n" +
                "  postflop_bet_or_raised                INTEGER,\n" +
                "  went_to_showdown                      INTEGER,\n" +
                "  won_at_showdown                       INTEGER,\n" +
                "  won_without_showdown                  INTEGER,\n" +
                "\n" +
                "  cbet_on_flop_op                       INTEGER,\n" +
                "  cbet_on_flop                          INTEGER,\n" +
                "  cbet_on_turn_op                       INTEGER,\n" +
                "  cbet_on_turn                          INTEGER,\n" +
                "  cbet_on_river_op                      INTEGER,\n" +
                "  cbet_on_river                         INTEGER,\n" +
                "  cbet_op                               INTEGER,\n" +   // all 'betting streets' cbet opportunities
                "  cbet                                  INTEGER,\n" +
                "\n" +
                "  facing_cbet_on_flop                   INTEGER,\n" +
                "  folded_to_cbet_on_flop                INTEGER,\n" +
                "  facing_cbet_on_turn                   INTEGER,\n" +
                "  folded_to_cbet_on_turn                INTEGER,\n" +
                "  facing_cbet_on_river                  INTEGER,\n" +
                "  folded_to_cbet_on_river               INTEGER,\n" +
                "  facing_cbet                           INTEGER,\n" +
                "  folded_to_cbet                        INTEGER,\n" +
                "\n" +
                "  cbet_flop_on_3bet_pot_op              INTEGER,\n" +
                "  cbet_flop_on_3bet_pot                 INTEGER,\n" +
                "  folded_to_cbet_flop_on_3bet_pot_op    INTEGER,\n" +
                "  folded_to_cbet_flop_on_3bet_pot       INTEGER,\n" +
                "\n" +
                "  raised_cbet_op                        INTEGER,\n" +
                "  raised_cbet                           INTEGER,\n" +
                "  folded_to_cbet_raise_op               INTEGER,\n" +
                "  folded_to_cbet_raise                  INTEGER,\n" +
                "\n" +
                "  cbet_in_position_op                   INTEGER,\n" +
                "  cbet_in_position                      INTEGER,\n" +
                "  cbet_out_of_position_op               INTEGER,\n" +
                "  cbet_out_of_position                  INTEGER,\n" +
                "\n" +
                "  facing_cbet_in_position               INTEGER,\n" +
                "  folded_to_cbet_in_position            INTEGER,\n" +
                "  facing_cbet_out_of_position           INTEGER,\n" +
                "  folded_to_cbet_out_of_position        INTEGER,\n" +
                "\n" +
                "  times_seen_bb                         INTEGER,\n" +
                "  times_seen_sb                         INTEGER,\n" +
                "  times_seen_btn                        INTEGER,\n" +
                "  times_seen_co                         INTEGER,\n" +
                "  times_seen_mp                         INTEGER,\n" +
                "  times_seen_ep                         INTEGER,\n" +
                "  vpip_bb                               INTEGER,\n" +
                "  vpip_sb                               INTEGER,\n" +
                "  vpip_btn                              INTEGER,\n" +
                "  vpip_co                               INTEGER,\n" +
                "  vpip_mp                               INTEGER,\n" +
                "  vpip_ep                               INTEGER,\n" +
                "  pfr_bb                                INTEGER,\n" +
                "  pfr_sb                                INTEGER,\n" +
                "  pfr_sb_btn                            INTEGER,\n" +
                "  pfr_co                                INTEGER,\n" +
                "  pfr_mp                                INTEGER,\n" +
                "  pfr_ep                                INTEGER,\n" +
                "  uopfr_bb                              INTEGER,\n" +
                "  uopfr_sb                              INTEGER,\n" +
                "  uopfr_btn                             INTEGER,\n" +
                "  uopfr_co                              INTEGER,\n" +
                "  uopfr_mp                              INTEGER,\n" +
                "  uopfr_ep                              INTEGER,\n" +
                "  uopfr_opportunity_bb                  INTEGER,\n" +
                "  uopfr_opportunity_sb                  INTEGER,\n" +
                "  uopfr_opportunity_btn                 INTEGER,\n" +
                "  uopfr_opportunity_co                  INTEGER,\n" +
                "  uopfr_opportunity_mp                  INTEGER,\n" +
                "  uopfr_opportunity_ep                  INTEGER,\n" +
                "  bet_or_raised_flop                    INTEGER,\n" +
                "  bet_or_raised_turn                    INTEGER,\n" +
                "  bet_or_raised_river                   INTEGER,\n" +
                "  call_fold_bet_or_raise_flop           INTEGER,\n" +
                "  call_fold_bet_or_raise_turn           INTEGER,\n" +
                "  call_fold_bet_or_raise_river          INTEGER,\n" +
                "\n" +
                "  donk_bet_flop_op                      INTEGER,\n" +
                "  donk_bet_flop                         INTEGER,\n" +
                "  donk_bet_turn_op                      INTEGER,\n" +
                "  donk_bet_turn                         INTEGER,\n" +
                "  donk_bet_river_op                     INTEGER,\n" +
                "  donk_bet_river                        INTEGER,\n" +
                "  donk_bet_op                           INTEGER,\n" +
                "  donk_bet                              INTEGER,\n" +
                "\n" +
                "  facing_donk_bet                       INTEGER,\n" +
                "  folded_to_donk_bet                    INTEGER,\n" +
                "  called_donk_bet                       INTEGER,\n" +
                "\n" +
                "  donk_bet_in_position_op               INTEGER,\n" +
                "  donk_bet_in_position                  INTEGER,\n" +
                "  donk_bet_out_of_position_op           INTEGER,\n" +
                "  donk_bet_out_of_position              INTEGER,\n" +
                "\n" +
                "  folded_to_donk_bet_in_position_op     INTEGER,\n" +
                "  folded_to_donk_bet_in_position        INTEGER,\n" +
                "  folded_to_donk_bet_out_of_position_op INTEGER,\n" +
                "  folded_to_donk_bet_out_of_position    INTEGER,\n" +
                "\n" +
                "  check_raise_flop_op                   INTEGER,\n" +
                "  check_raise_flop                      INTEGER,\n" +
                "  check_raise_turn_op                   INTEGER,\n" +
                "  check_raise_turn                      INTEGER,\n" +
                "  check_raise_river_op                  INTEGER,\n" +
                "  check_raise_river                     INTEGER,\n" +
                "  check_raise_op                        INTEGER,\n" +
                "  check_raise                           INTEGER,\n" +
                "\n" +
                "  folded_to_check_raise_op              INTEGER,\n" +
                "  folded_to_check_raise                 INTEGER,\n" +
                "\n" +
                "  PRIMARY KEY (playerid, isplaymoney, iszoompoker, tableSize, gametypeid)\n" +
                ")");
    }

    /**
     * Holds one row per (gameid, playerid). It carries a heroid column so every player's row
     * records who the hero of that hand was.
     */
    private void createTournamentPlayerHandTable() {

        // Recreated empty on each rebuild, so copyTournamentPlayerHand never meets a leftover row
        // with the same (gameid, playerid).
        sqlExecutor.execute("DROP TABLE IF EXISTS TournamentPlayerHand_Copy");

        // The columns line up with the insert in copyTournamentPlayerHand, and heroid is the only
        // column the hero table lacks. playerName is limited to 32 characters and tablename to 50,
        // so a longer value makes that row's insert fail and processHand skips the rest of the
        // hand.
        sqlExecutor.execute("CREATE TABLE TournamentPlayerHand_Copy (\n" +
                "  gameid                      INTEGER,\n" +
                "  sessionid                   INTEGER           NOT NULL DEFAULT 0,\n" +
                "  playerid                    INTEGER,\n" +
                "  playerName                  VARCHAR(32)       NOT NULL,\n" +
                "  seatnumber                  INTEGER           NOT NULL,\n" +
                "  gametypeid                  INTEGER,\n" +
                "  stakelevelid                INTEGER           NOT NULL,\n" +
                "  tournamentid                INTEGER,\n" +
                "  buyin                       INTEGER,\n" +
                "  entries                     INTEGER,\n" +
                "  prizePool                   BIGINT,\n" +
                "  casinoid                    INTEGER           NOT NULL,\n" +
                "  tableid                     INTEGER           NOT NULL,\n" +
                "  positionid                  INTEGER           NOT NULL,\n" +
                "  tablename                   VARCHAR(50),\n" +
                "  dayid                       INTEGER           NOT NULL,\n" +
                "  weekid                      INTEGER           NOT NULL,\n" +
                "  monthid                     INTEGER           NOT NULL,\n" +
                "  weekdayid                   INTEGER           NOT NULL,\n" +
                "  hourid                      INTEGER           NOT NULL,\n" +
                "  isplaymoney                 BOOLEAN,\n" +
                "  iszoompoker                 BOOLEAN           NOT NULL,\n" +
                "  heroid                      INTEGER,\n" +
                "\n" +
                "  sharkscopeformatflagspacked INTEGER,\n" +
                "\n" +
                "  startTime                   DATETIME,\n" +
                "  tableSize                   INTEGER,\n" +
                "  takeInCents                 BIGINT,\n" +
                "  showdowntakeInCents         BIGINT,\n" +
                "  nonshowdowntakeInCents      BIGINT,\n" +
                "  takeInBigBlinds             DOUBLE,\n" +
                "  downCards                   INTEGER           NOT NULL, -- 6 bits per card, packed as follows: <highest 8 bits unsed> card4 card3 card2 card1, 0 if unknown hand\n" +
                "  board                       INTEGER           NOT NULL, -- 6 bits per card, packed as follows: <highest 2 bits unused> river turn flop3 flop2 flop1, 0 if no flop\n" +
                "  handtypeid                  INTEGER,\n" +
                "  number_of_seated_players    INTEGER,\n" +
                "  allInStreetId               INTEGER,\n" +
                "  equityPercentage            DOUBLE,\n" +
                "  equityValueDiffInCents      BIGINT,\n" +
                "  star                        INTEGER DEFAULT 0 NOT NULL SELECTIVITY 100,\n" +
                "  rakePaid                    BIGINT,\n" +
                "\n" +
                "  factspacked1                BIGINT,\n" +
                "  factspacked2                BIGINT,\n" +
                "  factspacked3                BIGINT,\n" +
                "  factspacked4                BIGINT,\n" +
                "\n" +
                "  PRIMARY KEY (gameid, playerid)\n" +
                ")");
    }

    /**
     * The primary key includes tournamentid, so one day's hero results are split per tournament.
     */
    private void createTournamentHeroSummaryTable() {

        sqlExecutor.execute("DROP TABLE IF EXISTS TournamentHeroSummary_Copy");

        // The prize, entries and buy-in columns are nullable, because insertTournamentHeroSummary
        // leaves them unset and the later UPDATE may find no Tournament row. startTime is NOT NULL
        // and receives MAX(starttime) from the hero hands.
        sqlExecutor.execute("CREATE TABLE TournamentHeroSummary_Copy (\n" +
                "  positionid                            INTEGER  NOT NULL,\n" +
                "  dayid                                 INTEGER  NOT NULL,\n" +
                "  weekid                                INTEGER  NOT NULL,\n" +
                "  monthid                               INTEGER  NOT NULL,\n" +
                "  weekdayid                             INTEGER  NOT NULL,\n" +
                "  isplaymoney                           BOOLEAN  NOT NULL,\n" +
                "  iszoompoker                           BOOLEAN  NOT NULL,\n" +
                "  tableSize                             INTEGER  NOT NULL,\n" +
                "  gametypeid                            INTEGER  NOT NULL,\n" +
                "  tournamentid                          INTEGER  NOT NULL,\n" +
                "  casinoid                              INTEGER  NOT NULL,\n" +
                "\n" +
                "  buyin                                 INTEGER,\n" +
                "  entries                               INTEGER,\n" +
                "  prizePool                             BIGINT,\n" +
                "  startTime                             DATETIME NOT NULL,\n" +
                "  takeInCents                           BIGINT,\n" +
                "  showdowntakeInCents                   BIGINT,\n" +
                "  nonshowdowntakeInCents                BIGINT,\n" +
                "  takeInBigBlinds                       DOUBLE,\n" +
                "  rakePaid                              BIGINT,\n" +
                "\n" +
                "  times_seen                            INTEGER,\n" +
                "  sat_in                                INTEGER,\n" +
                "  flop_seen                             INTEGER,\n" +
                "  vpip                                  INTEGER,\n" +
                "  preflop_raise                         INTEGER,\n" +
                "  called_preflop_raise                  INTEGER,\n" +
                "  called_preflop_raise_op               INTEGER,\n" +
                "  unopened_preflop_raise                INTEGER,\n" +
                "  unopened_preflop_raise_op             INTEGER,\n" +
                "  threebet_op                           INTEGER,\n" +
                "  threebet                              INTEGER,\n" +
                "  folded_to_threebet_op                 INTEGER,\n" +
                "  folded_to_threebet                    INTEGER,\n" +
                "  fourbet_op                            INTEGER,\n" +
                "  fourbet                               INTEGER,\n" +
                "  folded_to_fourbet_op                  INTEGER,\n" +
                "  folded_to_fourbet                     INTEGER,\n" +
                "\n" +
                "  squeeze_bet_op                        INTEGER,\n" +
                "  squeeze_bet                           INTEGER,\n" +
                "  folded_to_squeeze_bet_when_raiser_op  INTEGER,\n" +
                "  folded_to_squeeze_bet_when_raiser     INTEGER,\n" +
                "  folded_to_squeeze_bet_when_caller_op  INTEGER,\n" +
                "  folded_to_squeeze_bet_when_caller     INTEGER,\n" +
                "  squeeze_bet_in_position_op            INTEGER,\n" +
                "  squeeze_bet_in_position               INTEGER,\n" +
                "  squeeze_bet_out_of_position_op        INTEGER,\n" +
                "  squeeze_bet_out_of_position           INTEGER,\n" +
                "\n" +
                "  folded_to_threebet_in_position_op     INTEGER,\n" +
                "  folded_to_threebet_in_position        INTEGER,\n" +
                "  folded_to_threebet_out_of_position_op INTEGER,\n" +
                "  folded_to_threebet_out_of_position    INTEGER,\n" +
                "\n" +
                "  threebet_bb                           INTEGER,\n" +
                "  threebet_sb                           INTEGER,\n" +
                "  threebet_btn                          INTEGER,\n" +
                "  threebet_co                           INTEGER,\n" +
                "  threebet_mp                           INTEGER,\n" +
                "  threebet_ep                           INTEGER,\n" +
                "  threebet_opportunity_bb               INTEGER,\n" +
                "  threebet_opportunity_sb               INTEGER,\n" +
                "  threebet_opportunity_btn              INTEGER,\n" +
                "  threebet_opportunity_co               INTEGER,\n" +
                "  threebet_opportunity_mp               INTEGER,\n" +
                "  threebet_opportunity_ep               INTEGER,\n" +
                "  fourbet_bb                            INTEGER,\n" +
                "  fourbet_sb                            INTEGER,\n" +
                "  fourbet_btn                           INTEGER,\n" +
                "  fourbet_co                            INTEGER,\n" +
                "  fourbet_mp                            INTEGER,\n" +
                "  fourbet_ep                            INTEGER,\n" +
                "  fourbet_opportunity_bb                INTEGER,\n" +
                "  fourbet_opportunity_sb                INTEGER,\n" +
                "  fourbet_opportunity_btn               INTEGER,\n" +
                "  fourbet_opportunity_co                INTEGER,\n" +
                "  fourbet_opportunity_mp                INTEGER,\n" +
                "  fourbet_opportunity_ep                INTEGER,\n" +
                "\n" +
                "  steal_attempt_sb_op                   INTEGER,\n" +
                "  steal_attempt_sb                      INTEGER,\n" +
                "  steal_attempt_btn_op                  INTEGER,\n" +
                "  steal_attempt_btn                     INTEGER,\n" +
                "  steal_attempt_op                      INTEGER,\n" +
                "  steal_attempt                         INTEGER,\n" +
                "  facing_steal_attempt_bb               INTEGER,\n" +
                "  facing_steal_attempt_sb               INTEGER,\n" +
                "  facing_steal_attempt                  INTEGER,\n" +
                "  folded_to_steal_attempt_bb            INTEGER,\n" +
                "  folded_to_steal_attempt_sb            INTEGER,\n" +
                "  folded_to_steal_attempt               INTEGER,\n" +
                "  called_steal_attempt_bb               INTEGER,\n" +
                "  called_steal_attempt_sb               INTEGER,\n" +
                "  called_steal_attempt                  INTEGER,\n" +
                "  raised_steal_attempt_bb               INTEGER,\n" +
                "  raised_steal_attempt_sb               INTEGER,\n" +
                "  raised_steal_attempt                  INTEGER,\n" +
                "  folded_vs_resteal_btn_op              INTEGER,\n" +
                "  folded_vs_resteal_btn                 INTEGER,\n" +
                "  folded_vs_resteal_sb_op               INTEGER,\n" +
                "  folded_vs_resteal_sb                  INTEGER,\n" +
                "  folded_vs_resteal_op                  INTEGER,\n" +
                "  folded_vs_resteal                     INTEGER,\n" +
                "\n" +
                "  postflop_bet                          INTEGER,\n" +
                "  postflop_raised                       INTEGER,\n" +
                "  postflop_called                       INTEGER,\n" +
                "  postflop_folded                       INTEGER,\n" +
                "  postflop_call_fold_bet_or_raise       INTEGER,\n" +
                "  postflop_bet_or_raised                INTEGER,\n" +
                "  went_to_showdown                      INTEGER,\n" +
                "  won_at_showdown                       INTEGER,\n" +
                "  won_without_showdown                  INTEGER,\n" +
                "\n" +
                "  cbet_on_flop_op                       INTEGER,\n" +
                "  cbet_on_flop                          INTEGER,\n" +
                "  cbet_on_turn_op                       INTEGER,\n" +
                "  cbet_on_turn                          INTEGER,\n" +
                "  cbet_on_river_op                      INTEGER,\n" +
                "  cbet_on_river                         INTEGER,\n" +
                "  cbet_op                               INTEGER,\n" +   // all 'betting streets' cbet opportunities
                "  cbet                                  INTEGER,\n" +
                "\n" +
                "  facing_cbet_on_flop                   INTEGER,\n" +
                "  folded_to_cbet_on_flop                INTEGER,\n" +
                "  facing_cbet_on_turn                   INTEGER,\n" +
                "  folded_to_cbet_on_turn                INTEGER,\n" +
                "  facing_cbet_on_river                  INTEGER,\n" +
                "  folded_to_cbet_on_river               INTEGER,\n" +
                "  facing_cbet                           INTEGER,\n" +
                "  folded_to_cbet                        INTEGER,\n" +
                "\n" +
                "  cbet_flop_on_3bet_pot_op              INTEGER,\n" +
                "  cbet_flop_on_3bet_pot                 INTEGER,\n" +
                "  folded_to_cbet_flop_on_3bet_pot_op    INTEGER,\n" +
                "  folded_to_cbet_flop_on_3bet_pot       INTEGER,\n" +
                "\n" +
                "  raised_cbet                           INTEGER,\n" +
                "  folded_to_cbet_raise_op               INTEGER,\n" +
                "  folded_to_cbet_raise                  INTEGER,\n" +
                "\n" +
                "  cbet_in_position_op                   INTEGER,\n" +
                "  cbet_in_position                      INTEGER,\n" +
                "  cbet_out_of_position_op               INTEGER,\n" +
                "  cbet_out_of_position                  INTEGER,\n" +
                "\n" +
                "  facing_cbet_in_position               INTEGER,\n" +
                "  folded_to_cbet_in_position            INTEGER,\n" +
                "  facing_cbet_out_of_position           INTEGER,\n" +
                "  folded_to_cbet_out_of_position        INTEGER,\n" +
                "\n" +
                "  times_seen_bb                         INTEGER,\n" +
                "  times_seen_sb                         INTEGER,\n" +
                "  times_seen_btn                        INTEGER,\n" +
                "  times_seen_co                         INTEGER,\n" +
                "  times_seen_mp                         INTEGER,\n" +
                "  times_seen_ep                         INTEGER,\n" +
                "  vpip_bb                               INTEGER,\n" +
                "  vpip_sb                               INTEGER,\n" +
                "  vpip_btn                              INTEGER,\n" +
                "  vpip_co                               INTEGER,\n" +
                "  vpip_mp                               INTEGER,\n" +
                "  vpip_ep                               INTEGER,\n" +
                "  pfr_bb                                INTEGER,\n" +
                "  pfr_sb                                INTEGER,\n" +
                "  pfr_sb_btn                            INTEGER,\n" +
                "  pfr_co                                INTEGER,\n" +
                "  pfr_mp                                INTEGER,\n" +
                "  pfr_ep                                INTEGER,\n" +
                "  uopfr_bb                              INTEGER,\n" +
                "  uopfr_sb                              INTEGER,\n" +
                "  uopfr_btn                             INTEGER,\n" +
                "  uopfr_co                              INTEGER,\n" +
                "  uopfr_mp                              INTEGER,\n" +
                "  uopfr_ep                              INTEGER,\n" +
                "  uopfr_opportunity_bb                  INTEGER,\n" +
                "  uopfr_opportunity_sb                  INTEGER,\n" +
                "  uopfr_opportunity_btn                 INTEGER,\n" +
                "  uopfr_opportunity_co                  INTEGER,\n" +
                "  uopfr_opportunity_mp                  INTEGER,\n" +
                "  uopfr_opportunity_ep                  INTEGER,\n" +
                "  bet_or_raised_flop                    INTEGER,\n" +
                "  bet_or_raised_turn                    INTEGER,\n" +
                "  bet_or_raised_river                   INTEGER,\n" +
                "  call_fold_bet_or_raise_flop           INTEGER,\n" +
                "  call_fold_bet_or_raise_turn           INTEGER,\n" +
                "  call_fold_bet_or_raise_river          INTEGER,\n" +
                "\n" +
                "  donk_bet_flop_op                      INTEGER,\n" +
                "  donk_bet_flop                         INTEGER,\n" +
                "  donk_bet_turn_op                      INTEGER,\n" +
                "  donk_bet_turn                         INTEGER,\n" +
                "  donk_bet_river_op                     INTEGER,\n" +
                "  donk_bet_river                        INTEGER,\n" +
                "  donk_bet_op                           INTEGER,\n" +
                "  donk_bet                              INTEGER,\n" +
                "\n" +
                "  facing_donk_bet                       INTEGER,\n" +
                "  folded_to_donk_bet                    INTEGER,\n" +
                "  called_donk_bet                       INTEGER,\n" +
                "\n" +
                "  donk_bet_in_position_op               INTEGER,\n" +
                "  donk_bet_in_position                  INTEGER,\n" +
                "  donk_bet_out_of_position_op           INTEGER,\n" +
                "  donk_bet_out_of_position              INTEGER,\n" +
                "\n" +
                "  folded_to_donk_bet_in_position_op     INTEGER,\n" +
                "  folded_to_donk_bet_in_position        INTEGER,\n" +
                "  folded_to_donk_bet_out_of_position_op INTEGER,\n" +
                "  folded_to_donk_bet_out_of_position    INTEGER,\n" +
                "\n" +
                "  check_raise_flop_op                   INTEGER,\n" +
                "  check_raise_flop                      INTEGER,\n" +
                "  check_raise_turn_op                   INTEGER,\n" +
                "  check_raise_turn                      INTEGER,\n" +
                "  check_raise_river_op                  INTEGER,\n" +
                "  check_raise_river                     INTEGER,\n" +
                "  check_raise_op                        INTEGER,\n" +
                "  check_raise                           INTEGER,\n" +
                "\n" +
                "  folded_to_check_raise_op              INTEGER,\n" +
                "  folded_to_check_raise                 INTEGER,\n" +
                "\n" +
                "  PRIMARY KEY (dayid, isplaymoney, tableSize, gametypeid, positionid, casinoid, tournamentid)\n" +
                ")");
    }


    /**
     * This has the same layout as the tournament player table, without heroid, because it only
     * holds the hero's own rows.
     */
    private void createTournamentHeroHandTable() {

        sqlExecutor.execute("DROP TABLE IF EXISTS TournamentHeroHand_Copy");

        // Receives the same values as TournamentPlayerHand_Copy for the hero, minus heroid, so one
        // copy method can fill both tables by switching addHeroId.
        sqlExecutor.execute("CREATE TABLE TournamentHeroHand_Copy (\n" +
                "  gameid                      INTEGER,\n" +
                "  sessionid                   INTEGER           NOT NULL DEFAULT 0,\n" +
                "  playerid                    INTEGER,\n" +
                "  playerName                  VARCHAR(32)       NOT NULL,\n" +
                "  seatnumber                  INTEGER           NOT NULL,\n" +
                "  gametypeid                  INTEGER,\n" +
                "  stakelevelid                INTEGER           NOT NULL,\n" +
                "  tournamentid                INTEGER,\n" +
                "  buyin                       INTEGER,\n" +
                "  entries                     INTEGER,\n" +
                "  prizePool                   BIGINT,\n" +
                "  casinoid                    INTEGER           NOT NULL,\n" +
                "  tableid                     INTEGER           NOT NULL,\n" +
                "  positionid                  INTEGER           NOT NULL,\n" +
                "  tablename                   VARCHAR(50),\n" +
                "  dayid                       INTEGER           NOT NULL,\n" +
                "  weekid                      INTEGER           NOT NULL,\n" +
                "  monthid                     INTEGER           NOT NULL,\n" +
                "  weekdayid                   INTEGER           NOT NULL,\n" +
                "  hourid                      INTEGER           NOT NULL,\n" +
                "  isplaymoney                 BOOLEAN,\n" +
                "  iszoompoker                 BOOLEAN           NOT NULL,\n" +
                "\n" +
                "  sharkscopeformatflagspacked INTEGER,\n" +
                "\n" +
                "  startTime                   DATETIME,\n" +
                "  tableSize                   INTEGER,\n" +
                "  takeInCents                 BIGINT,\n" +
                "  showdowntakeInCents         BIGINT,\n" +
                "  nonshowdowntakeInCents      BIGINT,\n" +
                "  takeInBigBlinds             DOUBLE,\n" +
                "  downCards                   INTEGER           NOT NULL, -- 6 bits per card, packed as follows: <highest 8 bits unsed> card4 card3 card2 card1, 0 if unknown hand\n" +
                "  board                       INTEGER           NOT NULL, -- 6 bits per card, packed as follows: <highest 2 bits unused> river turn flop3 flop2 flop1, 0 if no flop\n" +
                "  handtypeid                  INTEGER,\n" +
                "  number_of_seated_players    INTEGER,\n" +
                "  allInStreetId               INTEGER,\n" +
                "  equityPercentage            DOUBLE,\n" +
                "  equityValueDiffInCents      BIGINT,\n" +
                "  star                        INTEGER DEFAULT 0 NOT NULL SELECTIVITY 100,\n" +
                "  rakePaid                    BIGINT,\n" +
                "\n" +
                "  factspacked1                BIGINT,\n" +
                "  factspacked2                BIGINT,\n" +
                "  factspacked3                BIGINT,\n" +
                "  factspacked4                BIGINT,\n" +
                "\n" +
                "  PRIMARY KEY (gameid, playerid)\n" +
                ")");
    }

    /**
     * Same key as the tournament HUD summary: one row per player, money type, fast-fold flag,
     * table size and game type.
     */
    private void createRingGamePlayerHudSummaryTable() {

        sqlExecutor.execute("DROP TABLE IF EXISTS RingGamePlayerHudSummary_Copy");

        // As with the tournament HUD summary, its stat columns must include every HandPlayerFact
        // database column, because the generated insert names all of them.
        sqlExecutor.execute("CREATE TABLE RingGamePlayerHudSummary_Copy (\n" +
                "  playerid                              INTEGER     NOT NULL,\n" +
                "  isplaymoney                           BOOLEAN     NOT NULL,\n" +
                "  iszoompoker                           BOOLEAN     NOT NULL,\n" +
                "  tableSize                             INTEGER     NOT NULL,\n" +
                "  gametypeid                            INTEGER     NOT NULL,\n" +
                "\n" +
                "  playerName                            VARCHAR(32) NOT NULL,\n" +
                "  casinoid                              INTEGER     NOT NULL,\n" +
                "  lastSeen                              DATETIME    NOT NULL,\n" +
                "  takeInCents                           BIGINT,\n" +
                "  showdowntakeInCents                   BIGINT,\n" +
                "  nonshowdowntakeInCents                BIGINT,\n" +
                "  takeInBigBlinds                       DOUBLE,\n" +
                "  rakePaid                              BIGINT,\n" +
                "\n" +
                "  times_seen                            INTEGER,\n" +
                "  sat_in                                INTEGER,\n" +
                "  flop_seen                             INTEGER,\n" +
                "  vpip                                  INTEGER,\n" +
                "  preflop_raise                         INTEGER,\n" +
                "  called_preflop_raise                  INTEGER,\n" +
                "  called_preflop_raise_op               INTEGER,\n" +
                "  unopened_preflop_raise                INTEGER,\n" +
                "  unopened_preflop_raise_op             INTEGER,\n" +
                "  threebet_op                           INTEGER,\n" +
                "  threebet                              INTEGER,\n" +
                "  folded_to_threebet_op                 INTEGER,\n" +
                "  folded_to_threebet                    INTEGER,\n" +
                "  fourbet_op                            INTEGER,\n" +
                "  fourbet                               INTEGER,\n" +
                "  folded_to_fourbet_op                  INTEGER,\n" +
                "  folded_to_fourbet                     INTEGER,\n" +
                "\n" +
                "  squeeze_bet_op                        INTEGER,\n" +
                "  squeeze_bet                           INTEGER,\n" +
                "  folded_to_squeeze_bet_when_raiser_op  INTEGER,\n" +
                "  folded_to_squeeze_bet_when_raiser     INTEGER,\n" +
                "  folded_to_squeeze_bet_when_caller_op  INTEGER,\n" +
                "  folded_to_squeeze_bet_when_caller     INTEGER,\n" +
                "  squeeze_bet_in_position_op            INTEGER,\n" +
                "  squeeze_bet_in_position               INTEGER,\n" +
                "  squeeze_bet_out_of_position_op        INTEGER,\n" +
                "  squeeze_bet_out_of_position           INTEGER,\n" +
                "\n" +
                "  folded_to_threebet_in_position_op     INTEGER,\n" +
                "  folded_to_threebet_in_position        INTEGER,\n" +
                "  folded_to_threebet_out_of_position_op INTEGER,\n" +
                "  folded_to_threebet_out_of_position    INTEGER,\n" +
                "\n" +
                "  threebet_bb                           INTEGER,\n" +
                "  threebet_sb                           INTEGER,\n" +
                "  threebet_btn                          INTEGER,\n" +
                "  threebet_co                           INTEGER,\n" +
                "  threebet_mp                           INTEGER,\n" +
                "  threebet_ep                           INTEGER,\n" +
                "  threebet_opportunity_bb               INTEGER,\n" +
                "  threebet_opportunity_sb               INTEGER,\n" +
                "  threebet_opportunity_btn              INTEGER,\n" +
                "  threebet_opportunity_co               INTEGER,\n" +
                "  threebet_opportunity_mp               INTEGER,\n" +
                "  threebet_opportunity_ep               INTEGER,\n" +
                "  fourbet_bb                            INTEGER,\n" +
                "  fourbet_sb                            INTEGER,\n" +
                "  fourbet_btn                           INTEGER,\n" +
                "  fourbet_co                            INTEGER,\n" +
                "  fourbet_mp                            INTEGER,\n" +
                "  fourbet_ep                            INTEGER,\n" +
                "  fourbet_opportunity_bb                INTEGER,\n" +
                "  fourbet_opportunity_sb                INTEGER,\n" +
                "  fourbet_opportunity_btn               INTEGER,\n" +
                "  fourbet_opportunity_co                INTEGER,\n" +
                "  fourbet_opportunity_mp                INTEGER,\n" +
                "  fourbet_opportunity_ep                INTEGER,\n" +
                "\n" +
                "  steal_attempt_sb_op                   INTEGER,\n" +
                "  steal_attempt_sb                      INTEGER,\n" +
                "  steal_attempt_btn_op                  INTEGER,\n" +
                "  steal_attempt_btn                     INTEGER,\n" +
                "  steal_attempt_op                      INTEGER,\n" +
                "  steal_attempt                         INTEGER,\n" +
                "  facing_steal_attempt_bb               INTEGER,\n" +
                "  facing_steal_attempt_sb               INTEGER,\n" +
                "  facing_steal_attempt                  INTEGER,\n" +
                "  folded_to_steal_attempt_bb            INTEGER,\n" +
                "  folded_to_steal_attempt_sb            INTEGER,\n" +
                "  folded_to_steal_attempt               INTEGER,\n" +
                "  called_steal_attempt_bb               INTEGER,\n" +
                "  called_steal_attempt_sb               INTEGER,\n" +
                "  called_steal_attempt                  INTEGER,\n" +
                "  raised_steal_attempt_bb               INTEGER,\n" +
                "  raised_steal_attempt_sb               INTEGER,\n" +
                "  raised_steal_attempt                  INTEGER,\n" +
                "  folded_vs_resteal_btn_op              INTEGER,\n" +
                "  folded_vs_resteal_btn                 INTEGER,\n" +
                "  folded_vs_resteal_sb_op               INTEGER,\n" +
                "  folded_vs_resteal_sb                  INTEGER,\n" +
                "  folded_vs_resteal_op                  INTEGER,\n" +
                "  folded_vs_resteal                     INTEGER,\n" +
                "\n" +
                "  postflop_bet                          INTEGER,\n" +
                "  postflop_raised                       INTEGER,\n" +
                "  postflop_called                       INTEGER,\n" +
                "  postflop_folded                       INTEGER,\n" +
                "  postflop_call_fold_bet_or_raise       INTEGER,\n" +
                "  postflop_bet_or_raised                INTEGER,\n" +
                "  went_to_showdown                      INTEGER,\n" +
                "  won_at_showdown                       INTEGER,\n" +
                "  won_without_showdown                  INTEGER,\n" +
                "\n" +
                "  cbet_on_flop_op                       INTEGER,\n" +
                "  cbet_on_flop                          INTEGER,\n" +
                "  cbet_on_turn_op                       INTEGER,\n" +
                "  cbet_on_turn                          INTEGER,\n" +
                "  cbet_on_river_op                      INTEGER,\n" +
                "  cbet_on_river                         INTEGER,\n" +
                "  cbet_op                               INTEGER,\n" +   // all 'betting streets' cbet opportunities
                "  cbet                                  INTEGER,\n" +
                "\n" +
                "  facing_cbet_on_flop                   INTEGER,\n" +
                "  folded_to_cbet_on_flop                INTEGER,\n" +
                "  facing_cbet_on_turn                   INTEGER,\n" +
                "  folded_to_cbet_on_turn                INTEGER,\n" +
                "  facing_cbet_on_river                  INTEGER,\n" +
                "  folded_to_cbet_on_river               INTEGER,\n" +
                "  facing_cbet                           INTEGER,\n" +
                "  folded_to_cbet                        INTEGER,\n" +
                "\n" +
                "  cbet_flop_on_3bet_pot_op              INTEGER,\n" +
                "  cbet_flop_on_3bet_pot                 INTEGER,\n" +
                "  folded_to_cbet_flop_on_3bet_pot_op    INTEGER,\n" +
                "  folded_to_cbet_flop_on_3bet_pot       INTEGER,\n" +
                "\n" +
                "  raised_cbet                           INTEGER,\n" +
                "  folded_to_cbet_raise_op               INTEGER,\n" +
                "  folded_to_cbet_raise                  INTEGER,\n" +
                "\n" +
                "  cbet_in_position_op                   INTEGER,\n" +
                "  cbet_in_position                      INTEGER,\n" +
                "  cbet_out_of_position_op               INTEGER,\n" +
                "  cbet_out_of_position                  INTEGER,\n" +
                "\n" +
                "  facing_cbet_in_position               INTEGER,\n" +
                "  folded_to_cbet_in_position            INTEGER,\n" +
                "  facing_cbet_out_of_position           INTEGER,\n" +
                "  folded_to_cbet_out_of_position        INTEGER,\n" +
                "\n" +
                "  times_seen_bb                         INTEGER,\n" +
                "  times_seen_sb                         INTEGER,\n" +
                "  times_seen_btn                        INTEGER,\n" +
                "  times_seen_co                         INTEGER,\n" +
                "  times_seen_mp                         INTEGER,\n" +
                "  times_seen_ep                         INTEGER,\n" +
                "  vpip_bb                               INTEGER,\n" +
                "  vpip_sb                               INTEGER,\n" +
                "  vpip_btn                              INTEGER,\n" +
                "  vpip_co                               INTEGER,\n" +
                "  vpip_mp                               INTEGER,\n" +
                "  vpip_ep                               INTEGER,\n" +
                "  pfr_bb                                INTEGER,\n" +
                "  pfr_sb                                INTEGER,\n" +
                "  pfr_sb_btn                            INTEGER,\n" +
                "  pfr_co                                INTEGER,\n" +
                "  pfr_mp                                INTEGER,\n" +
                "  pfr_ep                                INTEGER,\n" +
                "  uopfr_bb                              INTEGER,\n" +
                "  uopfr_sb                              INTEGER,\n" +
                "  uopfr_btn                             INTEGER,\n" +
                "  uopfr_co                              INTEGER,\n" +
                "  uopfr_mp                              INTEGER,\n" +
                "  uopfr_ep                              INTEGER,\n" +
                "  uopfr_opportunity_bb                  INTEGER,\n" +
                "  uopfr_opportunity_sb                  INTEGER,\n" +
                "  uopfr_opportunity_btn                 INTEGER,\n" +
                "  uopfr_opportunity_co                  INTEGER,\n" +
                "  uopfr_opportunity_mp                  INTEGER,\n" +
                "  uopfr_opportunity_ep                  INTEGER,\n" +
                "  bet_or_raised_flop                    INTEGER,\n" +
                "  bet_or_raised_turn                    INTEGER,\n" +
                "  bet_or_raised_river                   INTEGER,\n" +
                "  call_fold_bet_or_raise_flop           INTEGER,\n" +
                "  call_fold_bet_or_raise_turn           INTEGER,\n" +
                "  call_fold_bet_or_raise_river          INTEGER,\n" +
                "\n" +
                "  donk_bet_flop_op                      INTEGER,\n" +
                "  donk_bet_flop                         INTEGER,\n" +
                "  donk_bet_turn_op                      INTEGER,\n" +
                "  donk_bet_turn                         INTEGER,\n" +
                "  donk_bet_river_op                     INTEGER,\n" +
                "  donk_bet_river                        INTEGER,\n" +
                "  donk_bet_op                           INTEGER,\n" +
                "  donk_bet                              INTEGER,\n" +
                "\n" +
                "  facing_donk_bet                       INTEGER,\n" +
                "  folded_to_donk_bet                    INTEGER,\n" +
                "  called_donk_bet                       INTEGER,\n" +
                "\n" +
                "  donk_bet_in_position_op               INTEGER,\n" +
                "  donk_bet_in_position                  INTEGER,\n" +
                "  donk_bet_out_of_position_op           INTEGER,\n" +
                "  donk_bet_out_of_position              INTEGER,\n" +
                "\n" +
                "  folded_to_donk_bet_in_position_op     INTEGER,\n" +
                "  folded_to_donk_bet_in_position        INTEGER,\n" +
                "  folded_to_donk_bet_out_of_position_op INTEGER,\n" +
                "  folded_to_donk_bet_out_of_position    INTEGER,\n" +
                "\n" +
                "  check_raise_flop_op                   INTEGER,\n" +
                "  check_raise_flop                      INTEGER,\n" +
                "  check_raise_turn_op                   INTEGER,\n" +
                "  check_raise_turn                      INTEGER,\n" +
                "  check_raise_river_op                  INTEGER,\n" +
                "  check_raise_river                     INTEGER,\n" +
                "  check_raise_op                        INTEGER,\n" +
                "  check_raise                           INTEGER,\n" +
                "\n" +
                "  folded_to_check_raise_op              INTEGER,\n" +
                "  folded_to_check_raise                 INTEGER,\n" +
                "\n" +
                "  PRIMARY KEY (playerid, isplaymoney, iszoompoker, tableSize, gametypeid)\n" +
                ")");
    }

    /**
     * The primary key matches the GROUP BY in insertRingGameHeroSummary.
     */
    private void createRingGameHeroSummaryTable() {

        sqlExecutor.execute("DROP TABLE IF EXISTS RingGameHeroSummary_Copy");

        // iszoompoker is stored but not part of the key. weekid, monthid and weekdayid are NOT
        // NULL, which is why insertRingGameHeroSummary writes 0 into them before the later UPDATE
        // derives them.
        sqlExecutor.execute("CREATE TABLE RingGameHeroSummary_Copy (\n" +
                "  positionid                            INTEGER  NOT NULL,\n" +
                "  dayid                                 INTEGER  NOT NULL,\n" +
                "  weekid                                INTEGER  NOT NULL,\n" +
                "  monthid                               INTEGER  NOT NULL,\n" +
                "  weekdayid                             INTEGER  NOT NULL,\n" +
                "  isplaymoney                           BOOLEAN  NOT NULL,\n" +
                "  iszoompoker                           BOOLEAN  NOT NULL,\n" +
                "  tableSize                             INTEGER  NOT NULL,\n" +
                "  gametypeid                            INTEGER  NOT NULL,\n" +
                "  stakelevelid                          INTEGER  NOT NULL,\n" +
                "  casinoid                              INTEGER  NOT NULL,\n" +
                "\n" +
                "  startTime                             DATETIME NOT NULL,\n" +
                "  takeInCents                           BIGINT,\n" +
                "  showdowntakeInCents                   BIGINT,\n" +
                "  nonshowdowntakeInCents                BIGINT,\n" +
                "  takeInBigBlinds                       DOUBLE,\n" +
                "  rakePaid                              BIGINT,\n" +
                "\n" +
                "  times_seen                            INTEGER,\n" +
                "  sat_in                                INTEGER,\n" +
                "  flop_seen                             INTEGER,\n" +
                "  vpip                                  INTEGER,\n" +
                "  preflop_raise                         INTEGER,\n" +
                "  called_preflop_raise                  INTEGER,\n" +
                "  called_preflop_raise_op               INTEGER,\n" +
                "  unopened_preflop_raise                INTEGER,\n" +
                "  unopened_preflop_raise_op             INTEGER,\n" +
                "  threebet_op                           INTEGER,\n" +
                "  threebet                              INTEGER,\n" +
                "  folded_to_threebet_op                 INTEGER,\n" +
                "  folded_to_threebet                    INTEGER,\n" +
                "  fourbet_op                            INTEGER,\n" +
                "  fourbet                               INTEGER,\n" +
                "  folded_to_fourbet_op                  INTEGER,\n" +
                "  folded_to_fourbet                     INTEGER,\n" +
                "\n" +
                "  squeeze_bet_op                        INTEGER,\n" +
                "  squeeze_bet                           INTEGER,\n" +
                "  folded_to_squeeze_bet_when_raiser_op  INTEGER,\n" +
                "  folded_to_squeeze_bet_when_raiser     INTEGER,\n" +
                "  folded_to_squeeze_bet_when_caller_op  INTEGER,\n" +
                "  folded_to_squeeze_bet_when_caller     INTEGER,\n" +
                "  squeeze_bet_in_position_op            INTEGER,\n" +
                "  squeeze_bet_in_position               INTEGER,\n" +
                "  squeeze_bet_out_of_position_op        INTEGER,\n" +
                "  squeeze_bet_out_of_position           INTEGER,\n" +
                "\n" +
                "  folded_to_threebet_in_position_op     INTEGER,\n" +
                "  folded_to_threebet_in_position        INTEGER,\n" +
                "  folded_to_threebet_out_of_position_op INTEGER,\n" +
                "  folded_to_threebet_out_of_position    INTEGER,\n" +
                "\n" +
                "  threebet_bb                           INTEGER,\n" +
                "  threebet_sb                           INTEGER,\n" +
                "  threebet_btn                          INTEGER,\n" +
                "  threebet_co                           INTEGER,\n" +
                "  threebet_mp                           INTEGER,\n" +
                "  threebet_ep                           INTEGER,\n" +
                "  threebet_opportunity_bb               INTEGER,\n" +
                "  threebet_opportunity_sb               INTEGER,\n" +
                "  threebet_opportunity_btn              INTEGER,\n" +
                "  threebet_opportunity_co               INTEGER,\n" +
                "  threebet_opportunity_mp               INTEGER,\n" +
                "  threebet_opportunity_ep               INTEGER,\n" +
                "  fourbet_bb                            INTEGER,\n" +
                "  fourbet_sb                            INTEGER,\n" +
                "  fourbet_btn                           INTEGER,\n" +
                "  fourbet_co                            INTEGER,\n" +
                "  fourbet_mp                            INTEGER,\n" +
                "  fourbet_ep                            INTEGER,\n" +
                "  fourbet_opportunity_bb                INTEGER,\n" +
                "  fourbet_opportunity_sb                INTEGER,\n" +
                "  fourbet_opportunity_btn               INTEGER,\n" +
                "  fourbet_opportunity_co                INTEGER,\n" +
                "  fourbet_opportunity_mp                INTEGER,\n" +
                "  fourbet_opportunity_ep                INTEGER,\n" +
                "\n" +
                "  steal_attempt_sb_op                   INTEGER,\n" +
                "  steal_attempt_sb                      INTEGER,\n" +
                "  steal_attempt_btn_op                  INTEGER,\n" +
                "  steal_attempt_btn                     INTEGER,\n" +
                "  steal_attempt_op                      INTEGER,\n" +
                "  steal_attempt                         INTEGER,\n" +
                "  facing_steal_attempt_bb               INTEGER,\n" +
                "  facing_steal_attempt_sb               INTEGER,\n" +
                "  facing_steal_attempt                  INTEGER,\n" +
                "  folded_to_steal_attempt_bb            INTEGER,\n" +
                "  folded_to_steal_attempt_sb            INTEGER,\n" +
                "  folded_to_steal_attempt               INTEGER,\n" +
                "  called_steal_attempt_bb               INTEGER,\n" +
                "  called_steal_attempt_sb               INTEGER,\n" +
                "  called_steal_attempt                  INTEGER,\n" +
                "  raised_steal_attempt_bb               INTEGER,\n" +
                "  raised_steal_attempt_sb               INTEGER,\n" +
                "  raised_steal_attempt                  INTEGER,\n" +
                "  folded_vs_resteal_btn_op              INTEGER,\n" +
                "  folded_vs_resteal_btn                 INTEGER,\n" +
                "  folded_vs_resteal_sb_op               INTEGER,\n" +
                "  folded_vs_resteal_sb                  INTEGER,\n" +
                "  folded_vs_resteal_op                  INTEGER,\n" +
                "  folded_vs_resteal                     INTEGER,\n" +
                "\n" +
                "  postflop_bet                          INTEGER,\n" +
                "  postflop_raised                       INTEGER,\n" +
                "  postflop_called                       INTEGER,\n" +
                "  postflop_folded                       INTEGER,\n" +
                "  postflop_call_fold_bet_or_raise       INTEGER,\n" +
                "  postflop_bet_or_raised                INTEGER,\n" +
                "  went_to_showdown                      INTEGER,\n" +
                "  won_at_showdown                       INTEGER,\n" +
                "  won_without_showdown                  INTEGER,\n" +
                "\n" +
                "  cbet_on_flop_op                       INTEGER,\n" +
                "  cbet_on_flop                          INTEGER,\n" +
                "  cbet_on_turn_op                       INTEGER,\n" +
                "  cbet_on_turn                          INTEGER,\n" +
                "  cbet_on_river_op                      INTEGER,\n" +
                "  cbet_on_river                         INTEGER,\n" +
                "  cbet_op                               INTEGER,\n" +   // all 'betting streets' cbet opportunities
                "  cbet                                  INTEGER,\n" +
                "\n" +
                "  facing_cbet_on_flop                   INTEGER,\n" +
                "  folded_to_cbet_on_flop                INTEGER,\n" +
                "  facing_cbet_on_turn                   INTEGER,\n" +
                "  folded_to_cbet_on_turn                INTEGER,\n" +
                "  facing_cbet_on_river                  INTEGER,\n" +
                "  folded_to_cbet_on_river               INTEGER,\n" +
                "  facing_cbet                           INTEGER,\n" +
                "  folded_to_cbet                        INTEGER,\n" +
                "\n" +
                "  cbet_flop_on_3bet_pot_op              INTEGER,\n" +
                "  cbet_flop_on_3bet_pot                 INTEGER,\n" +
                "  folded_to_cbet_flop_on_3bet_pot_op    INTEGER,\n" +
                "  folded_to_cbet_flop_on_3bet_pot       INTEGER,\n" +
                "\n" +
                "  raised_cbet                           INTEGER,\n" +
                "  folded_to_cbet_raise_op               INTEGER,\n" +
                "  folded_to_cbet_raise                  INTEGER,\n" +
                "\n" +
                "  cbet_in_position_op                   INTEGER,\n" +
                "  cbet_in_position                      INTEGER,\n" +
                "  cbet_out_of_position_op               INTEGER,\n" +
                "  cbet_out_of_position                  INTEGER,\n" +
                "\n" +
                "  facing_cbet_in_position               INTEGER,\n" +
                "  folded_to_cbet_in_position            INTEGER,\n" +
                "  facing_cbet_out_of_position           INTEGER,\n" +
                "  folded_to_cbet_out_of_position        INTEGER,\n" +
                "\n" +
                "  times_seen_bb                         INTEGER,\n" +
                "  times_seen_sb                         INTEGER,\n" +
                "  times_seen_btn                        INTEGER,\n" +
                "  times_seen_co                         INTEGER,\n" +
                "  times_seen_mp                         INTEGER,\n" +
                "  times_seen_ep                         INTEGER,\n" +
                "  vpip_bb                               INTEGER,\n" +
                "  vpip_sb                               INTEGER,\n" +
                "  vpip_btn                              INTEGER,\n" +
                "  vpip_co                               INTEGER,\n" +
                "  vpip_mp                               INTEGER,\n" +
                "  vpip_ep                               INTEGER,\n" +
                "  pfr_bb                                INTEGER,\n" +
                "  pfr_sb                                INTEGER,\n" +
                "  pfr_sb_btn                            INTEGER,\n" +
                "  pfr_co                                INTEGER,\n" +
                "  pfr_mp                                INTEGER,\n" +
                "  pfr_ep                                INTEGER,\n" +
                "  uopfr_bb                              INTEGER,\n" +
                "  uopfr_sb                              INTEGER,\n" +
                "  uopfr_btn                             INTEGER,\n" +
                "  uopfr_co                              INTEGER,\n" +
                "  uopfr_mp                              INTEGER,\n" +
                "  uopfr_ep                              INTEGER,\n" +
                "  uopfr_opportunity_bb                  INTEGER,\n" +
                "  uopfr_opportunity_sb                  INTEGER,\n" +
                "  uopfr_opportunity_btn                 INTEGER,\n" +
                "  uopfr_opportunity_co                  INTEGER,\n" +
                "  uopfr_opportunity_mp                  INTEGER,\n" +
                "  uopfr_opportunity_ep                  INTEGER,\n" +
                "  bet_or_raised_flop                    INTEGER,\n" +
                "  bet_or_raised_turn                    INTEGER,\n" +
                "  bet_or_raised_river                   INTEGER,\n" +
                "  call_fold_bet_or_raise_flop           INTEGER,\n" +
                "  call_fold_bet_or_raise_turn           INTEGER,\n" +
                "  call_fold_bet_or_raise_river          INTEGER,\n" +
                "\n" +
                "  donk_bet_flop_op                      INTEGER,\n" +
                "  donk_bet_flop                         INTEGER,\n" +
                "  donk_bet_turn_op                      INTEGER,\n" +
                "  donk_bet_turn                         INTEGER,\n" +
                "  donk_bet_river_op                     INTEGER,\n" +
                "  donk_bet_river                        INTEGER,\n" +
                "  donk_bet_op                           INTEGER,\n" +
                "  donk_bet                              INTEGER,\n" +
                "\n" +
                "  facing_donk_bet                       INTEGER,\n" +
                "  folded_to_donk_bet                    INTEGER,\n" +
                "  called_donk_bet                       INTEGER,\n" +
                "\n" +
                "  donk_bet_in_position_op               INTEGER,\n" +
                "  donk_bet_in_position                  INTEGER,\n" +
                "  donk_bet_out_of_position_op           INTEGER,\n" +
                "  donk_bet_out_of_position              INTEGER,\n" +
                "\n" +
                "  folded_to_donk_bet_in_position_op     INTEGER,\n" +
                "  folded_to_donk_bet_in_position        INTEGER,\n" +
                "  folded_to_donk_bet_out_of_position_op INTEGER,\n" +
                "  folded_to_donk_bet_out_of_position    INTEGER,\n" +
                "\n" +
                "  check_raise_flop_op                   INTEGER,\n" +
                "  check_raise_flop                      INTEGER,\n" +
                "  check_raise_turn_op                   INTEGER,\n" +
                "  check_raise_turn                      INTEGER,\n" +
                "  check_raise_river_op                  INTEGER,\n" +
                "  check_raise_river                     INTEGER,\n" +
                "  check_raise_op                        INTEGER,\n" +
                "  check_raise                           INTEGER,\n" +
                "\n" +
                "  folded_to_check_raise_op              INTEGER,\n" +
                "  folded_to_check_raise                 INTEGER,\n" +
                "\n" +
                "  PRIMARY KEY (dayid, isplaymoney, tableSize, gametypeid, positionid, stakelevelid, casinoid)\n" +
                ")");
    }

    /**
     * Each factspacked column holds 64 fact bits, so four of them hold up to 256 facts.
     */
    private void createRingGameHeroHandTable() {

        sqlExecutor.execute("DROP TABLE IF EXISTS RingGameHeroHand_Copy");

        // Has no heroid column, matching the call with addHeroId false that fills it. Unlike the
        // player copy, its packed fact columns have no default.
        sqlExecutor.execute("CREATE TABLE RingGameHeroHand_Copy (\n" +
                "  gameid                   INTEGER,\n" +
                "  sessionid                INTEGER           NOT NULL DEFAULT 0,\n" +
                "  playerid                 INTEGER,\n" +
                "  playerName               VARCHAR(32)       NOT NULL,\n" +
                "  seatnumber               INTEGER           NOT NULL,\n" +
                "  gametypeid               INTEGER,\n" +
                "  stakelevelid             INTEGER           NOT NULL,\n" +
                "  casinoid                 INTEGER           NOT NULL,\n" +
                "  tableid                  INTEGER           NOT NULL,\n" +
                "  positionid               INTEGER           NOT NULL,\n" +
                "  tablename                VARCHAR(50),\n" +
                "  dayid                    INTEGER           NOT NULL,\n" +
                "  weekid                   INTEGER           NOT NULL,\n" +
                "  monthid                  INTEGER           NOT NULL,\n" +
                "  weekdayid                INTEGER           NOT NULL,\n" +
                "  hourid                   INTEGER           NOT NULL,\n" +
                "  isplaymoney              BOOLEAN,\n" +
                "  iszoompoker              BOOLEAN           NOT NULL,\n" +
                "  startTime                DATETIME,\n" +
                "  tableSize                INTEGER,\n" +
                "  takeInCents              BIGINT,\n" +
                "  showdowntakeInCents      BIGINT,\n" +
                "  nonshowdowntakeInCents   BIGINT,\n" +
                "  takeInBigBlinds          DOUBLE,\n" +
                "  downCards                INTEGER           NOT NULL, -- 6 bits per card, packed as follows: <highest 8 bits unsed> card4 card3 card2 card1, 0 if unknown hand\n" +
                "  board                    INTEGER           NOT NULL, -- 6 bits per card, packed as follows: <highest 2 bits unused> river turn flop3 flop2 flop1, 0 if no flop\n" +
                "  handtypeid               INTEGER,\n" +
                "  number_of_seated_players INTEGER,\n" +
                "  allInStreetId            INTEGER,\n" +
                "  equityPercentage         DOUBLE,\n" +
                "  equityValueDiffInCents   BIGINT,\n" +
                "  star                     INTEGER DEFAULT 0 NOT NULL SELECTIVITY 100,\n" +
                "  rakePaid                 BIGINT,\n" +
                "\n" +
                "  factspacked1             BIGINT, -- facts 1 to 64\n" +
                "  factspacked2             BIGINT, -- facts 65 to 128\n" +
                "  factspacked3             BIGINT, -- facts 129 to 192\n" +
                "  factspacked4             BIGINT, -- facts 193 to 256\n" +
                "\n" +
                "  PRIMARY KEY (gameid, playerid)\n" +
                ")");
    }

    /**
     * factspacked columns default to 0, so a row inserted without them reads as "no facts set".
     */
    private void createRingGamePlayerHandTable() {

        // Uses database.getJdbcTemplate() directly, the same accessor that sqlExecutor was taken
        // from.
        database.getJdbcTemplate().execute("DROP TABLE IF EXISTS RingGamePlayerHand_Copy");

        // Every player's row carries heroid, filled from the hero lookup in processHand. It holds
        // -1 when the hero had no Player row, even though the other players' rows are still
        // written.
        database.getJdbcTemplate().execute("CREATE TABLE RingGamePlayerHand_Copy (\n" +
                "  gameid                   INTEGER,\n" +
                "  sessionid                INTEGER           NOT NULL DEFAULT 0,\n" +
                "  playerid                 INTEGER,\n" +
                "  playerName               VARCHAR(32)       NOT NULL,\n" +
                "  seatnumber               INTEGER           NOT NULL,\n" +
                "  gametypeid               INTEGER,\n" +
                "  stakelevelid             INTEGER           NOT NULL,\n" +
                "  casinoid                 INTEGER           NOT NULL,\n" +
                "  tableid                  INTEGER           NOT NULL,\n" +
                "  positionid               INTEGER           NOT NULL,\n" +
                "  tablename                VARCHAR(50),\n" +
                "  dayid                    INTEGER           NOT NULL,\n" +
                "  weekid                   INTEGER           NOT NULL,\n" +
                "  monthid                  INTEGER           NOT NULL,\n" +
                "  weekdayid                INTEGER           NOT NULL,\n" +
                "  hourid                   INTEGER           NOT NULL,\n" +
                "  isplaymoney              BOOLEAN,\n" +
                "  iszoompoker              BOOLEAN           NOT NULL,\n" +
                "  heroid                   INTEGER,\n" +
                "  startTime                DATETIME,\n" +
                "  tableSize                INTEGER,\n" +
                "  takeInCents              BIGINT,\n" +
                "  showdowntakeInCents      BIGINT,\n" +
                "  nonshowdowntakeInCents   BIGINT,\n" +
                "  takeInBigBlinds          DOUBLE,\n" +
                "  downCards                INTEGER           NOT NULL, -- 6 bits per card, packed as follows: <highest 8 bits unsed> card4 card3 card2 card1, 0 if unknown hand\n" +
                "  board                    INTEGER           NOT NULL, -- 6 bits per card, packed as follows: <highest 2 bits unused> river turn flop3 flop2 flop1, 0 if no flop\n" +
                "  handtypeid               INTEGER,\n" +
                "  number_of_seated_players INTEGER,\n" +
                "  allInStreetId            INTEGER,\n" +
                "  equityPercentage         DOUBLE,\n" +
                "  equityValueDiffInCents   BIGINT,\n" +
                "  star                     INTEGER DEFAULT 0 NOT NULL SELECTIVITY 100,\n" +
                "  rakePaid                 BIGINT,\n" +
                "  factspacked1             BIGINT DEFAULT 0,\n" +
                "  factspacked2             BIGINT DEFAULT 0,\n" +
                "  factspacked3             BIGINT DEFAULT 0,\n" +
                "  factspacked4             BIGINT DEFAULT 0,\n" +
                "  PRIMARY KEY (gameid, playerid))");
    }

    /**
     * Replaces Tournament's individual boolean format columns with one packed integer. The packing
     * must happen before the drop below, because packTournamentFormats reads those boolean
     * columns.
     */
    private void alterTournamentTable() {

        reportProgress("Altering table Tournament");

        // If the packed column already exists, the whole alteration is assumed done and the drop
        // below is skipped as well.
        if (columnExists(database, "TOURNAMENT", "SHARKSCOPEFORMATFLAGSPACKED")) {
            return; // this structural update has already run
        }

        // DEFAULT 0 gives every existing Tournament row a packed value of 0 until the loop below
        // overwrites it with the real flags.
        database.getJdbcTemplate().execute("ALTER TABLE Tournament ADD IF NOT EXISTS sharkscopeformatflagspacked INTEGER DEFAULT 0");

        try {

            // One update statement is prepared once and reused for every tournament row.
            PreparedStatement pstmt = connection.prepareStatement("update Tournament set sharkscopeformatflagspacked=? where tournamentid=?");

            // Every tournament row is rewritten with the OR of its format masks.
            try (PreparedStatement statement = connection.prepareStatement("select * from Tournament order by tournamentid"); ResultSet rs = statement.executeQuery()) {

                // Rows are visited in tournamentid order, and each one is updated while the
                // SELECT's result set is still open on the same connection.
                while (rs.next()) {
                    int packedFormats = packTournamentFormats(rs);

                    pstmt.setInt(1, packedFormats);
                    // The id is read by label, and JDBC labels are matched without regard to case,
                    // so tournamentId finds the tournamentid column.
                    pstmt.setInt(2, rs.getInt("tournamentId"));
                    pstmt.executeUpdate();
                }
            }
            pstmt.close();

        } catch (SQLException e) {
            // An SQL error while packing stops the upgrade before the boolean columns are dropped,
            // so their values are still there for the next attempt.
            throw new RuntimeException("Error updating database", e);
        }

        // The boolean columns are dropped only if they are still present. TIERED serves as the
        // marker for the whole set.
        if (!columnExists(database, "TOURNAMENT", "TIERED")) {
            return; // this structural update has already run
        }

        // The format columns are dropped together in a single ALTER, after every row's packed
        // value has been written above.
        database.getJdbcTemplate().execute("ALTER TABLE tournament DROP COLUMN tiered, dealMade, matrix, bounty, shootout, headsup," +
                "rebuy, doubleOrNothing, jackpot, tripleOrNothing, winnerTakesAll, cashout, rush, satellite, turbo, superTurbo, " +
                "deepStack, noBlindIncreases, lottery, normalSpeed, sng");
    }

    /**
     * ORs together the mask of every TournamentFormat whose boolean column is true. For example,
     * if two formats with masks 1 and 4 are set, the result is 5. The result set must contain a
     * column for every format's internal name, or getBoolean throws.
     */
    private int packTournamentFormats(ResultSet rs) throws SQLException {
        // Starts from 0, so a row whose format columns are all false or NULL packs to 0.
        int packedFormats = 0;
        for (TournamentFormat tf : TournamentFormat.values()) {
            if (rs.getBoolean(tf.getInternalName())) {
                // Bitwise OR, so a bit already set stays set; two formats sharing a mask add it
                // only once.
                packedFormats |= tf.getFieldMask();
            }
        }
        return packedFormats;
    }

    /**
     * Registers H2 Java aliases used by the summary date updates. IF NOT EXISTS keeps repeated
     * runs harmless.
     */
    private void createCustomFunctions() {
        reportProgress("Creating custom functions");
        // Each alias binds an SQL function name to a static Java method given by its fully
        // qualified name, so that class must be loadable by the database engine when the function
        // is first used.
        database.getJdbcTemplate().execute("CREATE ALIAS IF NOT EXISTS TOWEEKID FOR \"com.ixmemex.evlador.database.UserDefinedDatabaseFunctions.toWeekId\";");
        database.getJdbcTemplate().execute("CREATE ALIAS IF NOT EXISTS TOWEEKDAYID FOR \"com.ixmemex.evlador.database.UserDefinedDatabaseFunctions.toWeekdayId\";");
        database.getJdbcTemplate().execute("CREATE ALIAS IF NOT EXISTS TOMONTHID FOR \"com.ixmemex.evlador.database.UserDefinedDatabaseFunctions.toMonthId\";");
    }

    /**
     * Indexes go onto the filled _Copy tables. The dayid and playerid indexes serve the per-day
     * and per-player summary inserts that run next. The last two entries add tournament foreign
     * keys rather than indexes.
     */
    private void createIndexes() {

        // The index names are written in lower case here. The database folds unquoted names, so
        // the DROP INDEX before each create matches them whatever their case.
        List<String> sql = Lists.newArrayList(

                "CREATE INDEX thh_idx_1 ON TournamentHeroHand_COPY (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize);",
                "CREATE INDEX thh_idx_2 ON TournamentHeroHand_COPY (casinoid, tablename, starttime);",
                "CREATE INDEX thh_idx_3 ON TournamentHeroHand_COPY (ISPLAYMONEY, STARTTIME DESC);",
                "CREATE INDEX thh_idx_4 ON TournamentHeroHand_COPY (playerId, tableSize, gametypeid, iszoompoker, isplaymoney, startTime DESC);",
                "CREATE INDEX thh_idx_5 ON TournamentHeroHand_COPY (star);",
                "CREATE INDEX thh_idx_6 ON TournamentHeroHand_COPY (dayid);",
                "CREATE INDEX rghh_idx_1 ON RingGameHeroHand_COPY (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize);",
                "CREATE INDEX rghh_idx_2 ON RingGameHeroHand_COPY (casinoid, tablename, starttime);",
                "CREATE INDEX rghh_idx_3 ON RingGameHeroHand_COPY (ISPLAYMONEY, STARTTIME DESC);",
                "CREATE INDEX rghh_idx_4 ON RingGameHeroHand_COPY (PLAYERID, TABLESIZE, GAMETYPEID, ISZOOMPOKER, ISPLAYMONEY, STARTTIME DESC);",
                "CREATE INDEX rghh_idx_5 ON RingGameHeroHand_COPY (star);",
                "CREATE INDEX rghh_idx_6 ON RingGameHeroHand_COPY (dayid);",
                "CREATE INDEX rgph_idx_1 ON RingGamePlayerHand_COPY (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize);",
                "CREATE INDEX rgph_idx_2 ON RingGamePlayerHand_COPY (playerid, isplaymoney, tablesize, starttime, tablename);",
                "CREATE INDEX rgph_idx_3 ON RingGamePlayerHand_COPY (dayid);",
                "CREATE INDEX tph_idx_1 ON TournamentPlayerHand_COPY (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize);",
                "CREATE INDEX tph_idx_2 ON TournamentPlayerHand_COPY (playerid, isplaymoney, tablesize, starttime, tablename);",
                "CREATE INDEX tph_idx_3 ON TournamentPlayerHand_COPY (dayid);",
                "ALTER TABLE TournamentHeroHand_COPY ADD FOREIGN KEY (tournamentid) REFERENCES Tournament (tournamentid);",
                "ALTER TABLE TournamentPlayerHand_COPY ADD FOREIGN KEY (tournamentid) REFERENCES Tournament (tournamentid);"
        );

        int count = 0;
        for (String sqlCommand : sql) {
            count++;
            // Progress shows only the first 30 characters, for example "CREATE INDEX thh_idx_1 ON
            // Tour".
            reportProgress("Creating index " + count + ": " + StringUtils.left(sqlCommand, 30));

            // Only CREATE INDEX lines yield a name. The ALTER TABLE lines produce a blank name and
            // skip the pre-drop.
            String indexName = StringUtils.substringBetween(sqlCommand, "CREATE INDEX ", " ON ");
            // substringBetween returns null when "CREATE INDEX " is absent, and isNotBlank(null)
            // is false, so the foreign key lines go straight to execution.
            if (StringUtils.isNotBlank(indexName)) {
                // Dropping a same-named index first lets a restarted rebuild recreate an index
                // left behind by an earlier attempt.
                database.getJdbcTemplate().execute("DROP INDEX IF EXISTS " + indexName);
            }

            // Each index is built over a table that already holds all its fact rows, so it is
            // created in one pass rather than maintained insert by insert.
            database.getJdbcTemplate().execute(sqlCommand);
        }
    }

    /**
     * This foreign key is added only after the tournament hero summary rows exist, and after their
     * tournamentid values have been used to look up Tournament.
     */
    private void createForeignKeys() {
        // A single constraint, from the tournament hero summary copy to Tournament, kept in a list
        // like the one in createIndexes.
        List<String> sql = Lists.newArrayList(
                "ALTER TABLE TournamentHeroSummary_COPY ADD FOREIGN KEY (tournamentid) REFERENCES Tournament (tournamentid);"
        );

        int count = 0;
        for (String sqlCommand : sql) {
            count++;
            reportProgress("Creating index " + count + ": " + StringUtils.left(sqlCommand, 30));
            // An error here propagates to applyUpgrade, so the flag is not written and the next
            // start repeats the rebuild.
            database.getJdbcTemplate().execute(sqlCommand);
        }
    }

    /**
     * These summary tables are dropped outright and are not rebuilt by this step.
     */
    private void dropSummaryTables() {

        reportProgress("Dropping table TournamentPlayerSummary");
        // IF EXISTS lets the drop pass where the table is already gone, including a rerun of an
        // unfinished rebuild.
        database.getJdbcTemplate().execute("DROP TABLE IF EXISTS TournamentPlayerSummary");

        reportProgress("Dropping table RingGamePlayerSummary");
        database.getJdbcTemplate().execute("DROP TABLE IF EXISTS RingGamePlayerSummary");
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the checked exception is
        // thrown unchanged. Callers without a throws clause infer T as RuntimeException, which
        // satisfies the compiler, and the declared return type lets a caller write throw
        // rethrow(e), though the callers here ignore it.
        throw (T) thrown;
    }

}
