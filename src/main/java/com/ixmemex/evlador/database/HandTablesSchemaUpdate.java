/*
 * Rebuilds four hand tables by copying every row into new tables named with a "New" suffix,
 * dropping the old tables and renaming the new ones into their place. Beforehand, it adds three
 * integer columns to four summary tables that lack them. applyUpgrade first stores the query
 * runner, JDBC template and connection in fields, and every helper reads those fields.
 * rebuildHandTables then runs its steps in a fixed order: alter summaries, create and empty the
 * new tables, copy, drop, rename. The two copy methods page through each source table 100 rows at
 * a time and insert each row field by field, giving up on a table after more than five failed
 * pages; the schema version is recorded only after the whole rebuild returns.
 */
package com.ixmemex.evlador.database;

import com.google.common.collect.Lists;
import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * One schema upgrade step whose state lives in the three instance fields below; they stay null
 * until applyUpgrade assigns them, so a helper called on a fresh instance would fail with a
 * NullPointerException on the first database access.
 */
public class HandTablesSchemaUpdate extends SchemaUpgradeStep {

  /**
   * Query runner, used for the column-existence check on the summary tables and for recording the
   * new schema version at the end.
   */
  private DatabaseTemplate database;
  /**
   * Template for the plain DDL statements: adding columns, dropping old tables and renaming new
   * ones.
   */
  private JdbcTemplate sqlRunner;
  /**
   * Single connection shared by every prepared statement here: table creation, deletion, counting
   * and both copy loops.
   */
  private Connection connection;

  /**
   * When false, applyUpgrade skips the whole rebuild but still records the schema version.
   */
  private static final boolean ENABLED = true;

  /**
   * Upper bound on failed pages per table copy. The counter is local to each copy call, counts
   * every failure rather than consecutive ones, and the check is "greater than", so the sixth
   * failed page aborts.
   */
  private static final int MAX_FAILED_BATCHES = 5;

  public HandTablesSchemaUpdate() {
    super(43, 44, 18);
  }

  /**
   * Order matters: the new tables must exist and be empty before copying, and the old tables are
   * dropped only after all four copies have returned, so an aborted copy leaves the originals in
   * place.
   */
  private void rebuildHandTables() throws SQLException {
    // Only called_three_bet is checked as the marker; a table that already has it is skipped
    // entirely, so the three columns are added together or not at all, and a rerun does not add
    // them twice.
    for (String tableName : Lists.newArrayList("RingGameHeroSummary", "RingGamePlayerHudSummary", "TournamentHeroSummary", "TournamentPlayerHudSummary")) {
      if (!columnExists(database, tableName, "called_three_bet")) {
        logStep("Adding new columns (called_three_bet, limped and check_folded) to " + tableName);
        sqlRunner.execute(
            "ALTER TABLE " + tableName + " add column ( called_three_bet INTEGER, limped INTEGER, check_folded INTEGER )"
        );
      }
    }
    // These names drive both steps below: "Ring" in the name picks the copy method, and "Player"
    // decides whether a heroid column is copied; the "New" tables are found by appending a suffix
    // to them.
    List<String> tables = Lists.newArrayList(
        "RingGamePlayerHand",
        "TournamentPlayerHand",
        "TournamentHeroHand",
        "RingGameHeroHand"
    );
    logStep("Create if not exists new temporary hand tables.");
    // IF NOT EXISTS lets a rerun after an interrupted upgrade reuse new tables left behind by the
    // earlier attempt instead of failing on them.
    createTemporaryHandTables();
    logStep("Delete data from new temporary hand tables if any.");
    // Needed because reused tables may still hold rows from an earlier attempt, and copying the
    // same (gameid, playerid) pairs again would violate the new tables' primary key.
    for (String tableName : tables) {
      deleteFromTable(tableName + "New");
    }
    for (String tableName : tables) {
      logStep("Copying all data from " + tableName + " to new temporary table (might take a while).");
      // Worked dispatch: "TournamentPlayerHand" has no "Ring" but has "Player", so it goes to
      // copyTournamentHands with heroid copied; "RingGameHeroHand" goes to copyRingGameHands
      // without it. This matches which new tables define a heroid column.
      if (tableName.contains("Ring")) {
        copyRingGameHands(tableName, tableName.contains("Player"));
      } else {
        copyTournamentHands(tableName, tableName.contains("Player"));
      }
    }
    // Reached only when every copy returned normally; a copy that gives up throws, so nothing is
    // dropped and the partly filled new tables remain for the next attempt to clear.
    dropOldHandTables();
    // Runs after the drops so the original names are free for the new tables to take.
    renameTemporaryHandTables();
  }

  /**
   * Defines the four new tables. The two Player tables add heroid, the two Tournament tables add
   * tournament, buy-in, entries, prize pool and packed-flag columns, and each uses (gameid,
   * playerid) as primary key, which the copy loops also sort by.
   */
  private void createTemporaryHandTables() {
    String ringGameTab = "CREATE TABLE IF NOT EXISTS RingGameHeroHandNew (\n" +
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
        "  downCards                BIGINT            NOT NULL, \n" +
        "  board                    INTEGER           NOT NULL, \n" +
        "  handtypeid               INTEGER,\n" +
        "  number_of_seated_players INTEGER,\n" +
        "  allInStreetId            INTEGER,\n" +
        "  equityPercentage         DOUBLE,\n" +
        "  equityValueDiffInCents   BIGINT,\n" +
        "  star                     INTEGER DEFAULT 0 NOT NULL SELECTIVITY 100,\n" +
        "  rakePaid                 BIGINT,\n" +
        "\n" +
        "  factspacked1             BIGINT, \n" +
        "  factspacked2             BIGINT, \n" +
        "  factspacked3             BIGINT, \n" +
        "  factspacked4             BIGINT, \n" +
        "\n" +
        "  PRIMARY KEY (gameid, playerid)\n" +
        ");\n ";
    // Same layout as the ring hero table plus heroid; here the four factspacked columns default to
    // 0, while the hero and tournament tables give them no default.
    String ringGamePlayerTab = "CREATE TABLE IF NOT EXISTS RingGamePlayerHandNew (\n" +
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
        "\n" +
        "  startTime                DATETIME,\n" +
        "  tableSize                INTEGER,\n" +
        "  takeInCents              BIGINT,\n" +
        "  showdowntakeInCents      BIGINT,\n" +
        "  nonshowdowntakeInCents   BIGINT,\n" +
        "  takeInBigBlinds          DOUBLE,\n" +
        "  downCards                BIGINT            NOT NULL, \n" +
        "  board                    INTEGER           NOT NULL, \n" +
        "  handtypeid               INTEGER,\n" +
        "  number_of_seated_players INTEGER,\n" +
        "  allInStreetId            INTEGER,\n" +
        "  equityPercentage         DOUBLE,\n" +
        "  equityValueDiffInCents   BIGINT,\n" +
        "  star                     INTEGER DEFAULT 0 NOT NULL SELECTIVITY 100,\n" +
        "  rakePaid                 BIGINT,\n" +
        "\n" +
        "  factspacked1             BIGINT                     DEFAULT 0,\n" +
        "  factspacked2             BIGINT                     DEFAULT 0,\n" +
        "  factspacked3             BIGINT                     DEFAULT 0,\n" +
        "  factspacked4             BIGINT                     DEFAULT 0,\n" +
        "\n" +
        "  PRIMARY KEY (gameid, playerid)\n" +
        ");\n";

    // Tournament variant for the player table, carrying heroid in addition to the
    // tournament-specific columns.
    String tournamentPlayerTab = "CREATE TABLE IF NOT EXISTS TournamentPlayerHandNew (\n" +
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
        "  downCards                   BIGINT            NOT NULL, \n" +
        "  board                       INTEGER           NOT NULL, \n" +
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
        ");\n";
    // Tournament variant for the hero table, with no heroid column, matching the copy that passes
    // false for it.
    String tournamentHeroTab = "CREATE TABLE IF NOT EXISTS TournamentHeroHandNew (\n" +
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
        "  downCards                   BIGINT            NOT NULL, \n" +
        "  board                       INTEGER           NOT NULL, \n" +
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
        ");\n";

    // All four statements are prepared before any runs and are closed by the try-with-resources
    // block whether creation succeeds or throws.
    try (
        PreparedStatement statement1 = connection.prepareStatement(ringGameTab);
        PreparedStatement statement2 = connection.prepareStatement(ringGamePlayerTab);
        PreparedStatement statement3 = connection.prepareStatement(tournamentHeroTab);
        PreparedStatement statement4 = connection.prepareStatement(tournamentPlayerTab);
    ) {
      statement1.executeUpdate();
      statement2.executeUpdate();
      statement3.executeUpdate();
      statement4.executeUpdate();
    } catch (SQLException exception) {
      // The SQLException escapes unchecked, yet it is still an SQLException at run time, so the
      // catch in applyUpgrade wraps it like any other.
      throw sneakyThrow(exception);
    }
  }

  /**
   * IF EXISTS lets this run again after a partial earlier attempt; only the four old hand tables
   * are touched.
   */
  private void dropOldHandTables() {
    logStep("Dropping old RingGameHeroHand table");
    sqlRunner.execute("DROP TABLE IF EXISTS RingGameHeroHand");
    sqlRunner.execute("DROP TABLE IF EXISTS RingGamePlayerHand");
    logStep("Dropping old RingGamePlayerHand table");
    sqlRunner.execute("DROP TABLE IF EXISTS TournamentHeroHand");
    logStep("Dropping old TournamentHeroHand table");
    sqlRunner.execute("DROP TABLE IF EXISTS TournamentPlayerHand");
    logStep("Dropping old TournamentPlayerHand table");
  }

  /**
   * IF EXISTS means a new table that is missing is passed over without an error, leaving the old
   * name unoccupied in that case.
   */
  private void renameTemporaryHandTables() {
    logStep("Renaming RingGameHeroHandNew to RingGameHeroHandHand table");
    sqlRunner.execute("ALTER TABLE IF EXISTS RingGameHeroHandNew RENAME TO RingGameHeroHand");
    logStep("Renaming RingGamePlayerHandNew to RingGamePlayerHand table");
    sqlRunner.execute("ALTER TABLE IF EXISTS RingGamePlayerHandNew RENAME TO RingGamePlayerHand");
    logStep("Renaming TournamentHeroHandNew to TournamentHeroHand table");
    sqlRunner.execute("ALTER TABLE IF EXISTS TournamentHeroHandNew RENAME TO TournamentHeroHand");
    logStep("Renaming TournamentPlayerHandNew to TournamentPlayerHand table");
    sqlRunner.execute("ALTER TABLE IF EXISTS TournamentPlayerHandNew RENAME TO TournamentPlayerHand");
  }

  /**
   * Removes every row but keeps the table and its definition; used only on the new tables before
   * copying.
   */
  private void deleteFromTable(String tableName) {
    String query = "DELETE FROM " + tableName;
    try (
        PreparedStatement statement = connection.prepareStatement(query);
    ) {
      statement.executeUpdate();
    } catch (SQLException exception) {
      throw sneakyThrow(exception);
    }
  }

  /**
   * count(*) yields exactly one row, so for an empty table the read value is 0. On error it logs
   * and returns -1, which is only ever shown in the progress text, as in "Processed 0/-1".
   */
  private long countRows(String tableName) {
    try (
        PreparedStatement statement = connection.prepareStatement("SELECT count(*) as count FROM " + tableName);) {
      ResultSet rs = statement.executeQuery();
      rs.next();
      return rs.getLong("count");
    } catch (SQLException e) {
      Log.error(e.getMessage());
      return -1;
    }
  }

  /**
   * Copies one ring game table into its "New" twin page by page. Each source row becomes one
   * insert with 37 columns, or 38 when heroid is included. Failed pages are logged and skipped
   * until the limit is passed.
   */
  private void copyRingGameHands(String tableName, boolean containsHeroId) {
    try {

      // Page size for the LIMIT clause; the same value is added to offset after each query.
      int maxBatch = 100;
      int offset = 0;

      boolean nextBatch = true;
      int failedBatches = 0;

      int totalCopied = 0;
      long count = countRows(tableName);
      // Ordering by the primary-key columns gives a total order, so successive LIMIT/OFFSET pages
      // neither overlap nor skip rows while the source table is not being changed.
      PreparedStatement selectStatement = connection.prepareStatement("SELECT * FROM " + tableName + " ORDER BY gameid, playerid limit ? offset ?");
      // The explicit column list means heroid can sit last here even though the table defines it
      // earlier; the placeholder count must match the column count, 7×5+2 = 37 plus one for
      // heroid.
      String insertQuery =
          "insert into " + tableName + "New (" +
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
              (containsHeroId ? ", heroid" : "") +
              ") values (" +
              "?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, " +
              "?, ?" +
              (containsHeroId ? ", ?" : "") +
              ")";
      PreparedStatement insertStatement = connection.prepareStatement(insertQuery);
      // Trace for 250 source rows: offsets 0, 100 and 200 return 100, 100 and 50 rows; offset 300
      // returns none, nextBatch stays false and the loop ends after four queries. An empty table
      // ends it after one query.
      while (nextBatch) {
        try {
          selectStatement.clearParameters();
          selectStatement.setInt(1, maxBatch);
          selectStatement.setInt(2, offset);
          // Offset advances before the query runs, so a page that throws is not retried; the next
          // pass reads the following page.
          offset += maxBatch;
          // The loop keeps going while a query returns at least one row or a batch fails. The first
          // empty page ends it, and an empty source table ends it after one query.
          nextBatch = false;
          try (ResultSet rs = selectStatement.executeQuery()) {
            while (rs.next()) {
              nextBatch = true;
              // JDBC column labels are matched case-insensitively, so "gameId" reads the gameid
              // column. SQL NULL in a numeric column is read as 0 and in a boolean as false, and
              // that value is what gets inserted.
              int gameId = rs.getInt("gameId");
              int sessionId = rs.getInt("sessionId");
              int playerId = rs.getInt("playerId");
              String playerName = rs.getString("playerName");
              int seatNumber = rs.getInt("seatNumber");
              int gametypeId = rs.getInt("gametypeid");
              int stakelevelid = rs.getInt("stakelevelid");
              int casinoId = rs.getInt("casinoid");
              int tableId = rs.getInt("tableid");
              int positionId = rs.getInt("positionid");
              String tablename = rs.getString("tableName");
              int dayId = rs.getInt("dayid");
              int weekId = rs.getInt("weekid");
              int monthId = rs.getInt("monthid");
              int weekdayId = rs.getInt("weekdayid");
              int hourId = rs.getInt("hourid");
              boolean isPlayMoney = rs.getBoolean("isplaymoney");
              boolean zoompoker = rs.getBoolean("iszoompoker");
              // getTimestamp returns null for a NULL value, and setTimestamp writes that null
              // back, so the start time keeps its NULLs.
              Timestamp startTime = rs.getTimestamp("startTime");
              int tableSize = rs.getInt("tableSize");
              long takeInCents = rs.getLong("takeInCents");
              long showdowntakeincents = rs.getLong("showdowntakeincents");
              long nonshowdowntakeInCents = rs.getLong("nonshowdowntakeInCents");
              double takeInBigBlinds = rs.getDouble("takeInBigBlinds");
              int downCards = rs.getInt("downCards");
              int board = rs.getInt("board");
              int handtypeid = rs.getInt("handtypeid");
              int number_of_seated_players = rs.getInt("number_of_seated_players");
              int allInStreetId = rs.getInt("allInStreetId");
              double equityPercentage = rs.getDouble("equityPercentage");
              long equityValueDiffInCents = rs.getLong("equityValueDiffInCents");
              int star = rs.getInt("star");
              long rakePaid = rs.getLong("rakePaid");
              long factspacked1 = rs.getLong("factspacked1");
              long factspacked2 = rs.getLong("factspacked2");
              long factspacked3 = rs.getLong("factspacked3");
              long factspacked4 = rs.getLong("factspacked4");
              // The 0 is bound only when containsHeroId is true; otherwise no 38th placeholder
              // exists and the value is never used.
              int heroId = 0;
              if (containsHeroId) {
                heroId = rs.getInt("heroId");
              }
              // The insert statement is reused for every row, so parameters are reset before each
              // row is bound.
              insertStatement.clearParameters();
              insertStatement.setInt(1, gameId);
              insertStatement.setInt(2, sessionId);
              insertStatement.setInt(3, playerId);
              insertStatement.setString(4, playerName);
              insertStatement.setInt(5, seatNumber);
              insertStatement.setInt(6, gametypeId);
              insertStatement.setInt(7, stakelevelid);
              insertStatement.setInt(8, casinoId);
              insertStatement.setInt(9, tableId);
              insertStatement.setInt(10, positionId);
              insertStatement.setString(11, tablename);
              insertStatement.setInt(12, dayId);
              insertStatement.setInt(13, weekId);
              insertStatement.setInt(14, monthId);
              insertStatement.setInt(15, weekdayId);
              insertStatement.setInt(16, hourId);
              insertStatement.setBoolean(17, isPlayMoney);
              insertStatement.setBoolean(18, zoompoker);
              insertStatement.setTimestamp(19, startTime);
              insertStatement.setInt(20, tableSize);
              insertStatement.setLong(21, takeInCents);
              insertStatement.setLong(22, showdowntakeincents);
              insertStatement.setLong(23, nonshowdowntakeInCents);
              insertStatement.setDouble(24, takeInBigBlinds);
              insertStatement.setLong(25, downCards);
              insertStatement.setInt(26, board);
              insertStatement.setInt(27, handtypeid);
              insertStatement.setInt(28, number_of_seated_players);
              insertStatement.setInt(29, allInStreetId);
              insertStatement.setDouble(30, equityPercentage);
              insertStatement.setLong(31, equityValueDiffInCents);
              insertStatement.setInt(32, star);
              insertStatement.setLong(33, rakePaid);
              insertStatement.setLong(34, factspacked1);
              insertStatement.setLong(35, factspacked2);
              insertStatement.setLong(36, factspacked3);
              insertStatement.setLong(37, factspacked4);
              if (containsHeroId) {
                insertStatement.setInt(38, heroId);
              }
              // Each row is inserted on its own; a failure on row n of a page leaves rows 1 to n-1
              // of that page already in the new table.
              insertStatement.executeUpdate();
              totalCopied++;
            }
            Log.info("Copied : " + totalCopied + " hands");
            // Progress is reported once per page, for example "Processed 200/250 ring game hands."
            // after the second page of a 250-row table.
            setMessage("Processed " + totalCopied + "/" + count + " ring game hands.");
          }

        } catch (SQLException exception) {
          // Setting nextBatch to true keeps the loop going after a failure even if the page
          // produced no rows yet, so the copy moves on to the next page.
          failedBatches++;
          nextBatch = true;
          Log.error("Cannot copy data batch to " + tableName + ": " + exception.getMessage());
          Log.error("Skipping this batch of hands: from " + offset + " to " + (offset + maxBatch - 1));
          // On the sixth failure the progress text is cleared and a RuntimeException escapes; it
          // is not an SQLException, so applyUpgrade lets it through without wrapping and skips the
          // version update.
          if (failedBatches > MAX_FAILED_BATCHES) {
            setMessage(null);
            throw new RuntimeException("Cannot update database, too corrupted. ", exception);
          }
        }
      }
      // Clears the progress text once the first empty page has ended the loop.
      setMessage(null);
      Log.info("Copied total of : " + totalCopied + " ring game hands.");
    } catch (SQLException sqex) {
      throw sneakyThrow(sqex);
    }
  }

  /**
   * Tournament counterpart of copyRingGameHands. It has the same paging, failure limit and
   * progress reporting. It adds tournament, buy-in, entries, prize pool and packed-flag columns,
   * for 42 values, or 43 with heroid.
   */
  private void copyTournamentHands(String tableName, boolean containsHeroId) {
    try {

      int maxBatch = 100;
      int offset = 0;

      boolean nextBatch = true;
      int failedBatches = 0;

      int totalCopied = 0;
      long count = countRows(tableName);
      // Same primary-key ordering as the ring copy so the pages are disjoint.
      PreparedStatement selectStatement = connection.prepareStatement("SELECT * FROM " + tableName + " ORDER BY gameid, playerid limit ? offset ?");
      // Placeholders are 8×5+2 = 42, plus one when heroid is appended last.
      String insertQuery =
          "insert into " + tableName + "New (" +
              "gameid                       ," +
              "sessionid                    ," +
              "playerid                     ," +
              "playerName                   ," +
              "seatnumber                   ," +
              "gametypeid                   ," +
              "stakelevelid                 ," +
              "tournamentid                 ," +
              "buyin                        ," +
              "entries                      ," +
              "prizepool                    ," +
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
              "sharkscopeformatflagspacked  ," +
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
              (containsHeroId ? ", heroid" : "") +
              ") values (" +
              "?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, " +
              "?, ?" +
              (containsHeroId ? ", ?" : "") +
              ")";
      PreparedStatement insertStatement = connection.prepareStatement(insertQuery);
      // Same loop rules as the ring copy: it continues while a page returned rows or failed, and
      // stops at the first empty page.
      while (nextBatch) {

        try {
          selectStatement.clearParameters();
          selectStatement.setInt(1, maxBatch);
          selectStatement.setInt(2, offset);
          offset += maxBatch;
          nextBatch = false;
          try (ResultSet rs = selectStatement.executeQuery()) {
            while (rs.next()) {
              nextBatch = true;
              int gameId = rs.getInt("gameId");
              int sessionId = rs.getInt("sessionId");
              int playerId = rs.getInt("playerId");
              String playerName = rs.getString("playerName");
              int seatNumber = rs.getInt("seatNumber");
              int gametypeId = rs.getInt("gametypeid");
              int stakelevelid = rs.getInt("stakelevelid");
              int tournamentid = rs.getInt("tournamentid");
              int buyin = rs.getInt("buyin");
              int entries = rs.getInt("entries");
              long prizepool = rs.getLong("prizepool");
              int casinoId = rs.getInt("casinoid");
              int tableId = rs.getInt("tableid");
              int positionId = rs.getInt("positionid");
              String tablename = rs.getString("tableName");
              int dayId = rs.getInt("dayid");
              int weekId = rs.getInt("weekid");
              int monthId = rs.getInt("monthid");
              int weekdayId = rs.getInt("weekdayid");
              int hourId = rs.getInt("hourid");
              boolean isPlayMoney = rs.getBoolean("isplaymoney");
              boolean zoompoker = rs.getBoolean("iszoompoker");
              // Copied as a plain int; a NULL value here becomes 0 in the new table.
              int sharkscopeformatflagspacked = rs.getInt("sharkscopeformatflagspacked");
              Timestamp startTime = rs.getTimestamp("startTime");
              int tableSize = rs.getInt("tableSize");
              long takeInCents = rs.getLong("takeInCents");
              long showdowntakeincents = rs.getLong("showdowntakeincents");
              long nonshowdowntakeInCents = rs.getLong("nonshowdowntakeInCents");
              double takeInBigBlinds = rs.getDouble("takeInBigBlinds");
              int downCards = rs.getInt("downCards");
              int board = rs.getInt("board");
              int handtypeid = rs.getInt("handtypeid");
              int number_of_seated_players = rs.getInt("number_of_seated_players");
              int allInStreetId = rs.getInt("allInStreetId");
              double equityPercentage = rs.getDouble("equityPercentage");
              long equityValueDiffInCents = rs.getLong("equityValueDiffInCents");
              int star = rs.getInt("star");
              long rakePaid = rs.getLong("rakePaid");
              long factspacked1 = rs.getLong("factspacked1");
              long factspacked2 = rs.getLong("factspacked2");
              long factspacked3 = rs.getLong("factspacked3");
              long factspacked4 = rs.getLong("factspacked4");
              int heroId = 0;
              if (containsHeroId) {
                heroId = rs.getInt("heroId");
              }
              insertStatement.clearParameters();
              // The int values are widened to long for binding; the numbers themselves are
              // unchanged.
              insertStatement.setLong(1, gameId);
              insertStatement.setInt(2, sessionId);
              insertStatement.setLong(3, playerId);
              insertStatement.setString(4, playerName);
              insertStatement.setInt(5, seatNumber);
              insertStatement.setInt(6, gametypeId);
              insertStatement.setInt(7, stakelevelid);
              insertStatement.setInt(8, tournamentid);
              insertStatement.setInt(9, buyin);
              insertStatement.setInt(10, entries);
              insertStatement.setLong(11, prizepool);
              insertStatement.setInt(12, casinoId);
              insertStatement.setInt(13, tableId);
              insertStatement.setInt(14, positionId);
              insertStatement.setString(15, tablename);
              insertStatement.setInt(16, dayId);
              insertStatement.setInt(17, weekId);
              insertStatement.setInt(18, monthId);
              insertStatement.setInt(19, weekdayId);
              insertStatement.setInt(20, hourId);
              insertStatement.setBoolean(21, isPlayMoney);
              insertStatement.setBoolean(22, zoompoker);
              insertStatement.setInt(23, sharkscopeformatflagspacked);
              insertStatement.setTimestamp(24, startTime);
              insertStatement.setInt(25, tableSize);
              insertStatement.setLong(26, takeInCents);
              insertStatement.setLong(27, showdowntakeincents);
              insertStatement.setLong(28, nonshowdowntakeInCents);
              insertStatement.setDouble(29, takeInBigBlinds);
              insertStatement.setLong(30, downCards);
              insertStatement.setInt(31, board);
              insertStatement.setInt(32, handtypeid);
              insertStatement.setInt(33, number_of_seated_players);
              insertStatement.setInt(34, allInStreetId);
              insertStatement.setDouble(35, equityPercentage);
              insertStatement.setLong(36, equityValueDiffInCents);
              insertStatement.setInt(37, star);
              insertStatement.setLong(38, rakePaid);
              insertStatement.setLong(39, factspacked1);
              insertStatement.setLong(40, factspacked2);
              insertStatement.setLong(41, factspacked3);
              insertStatement.setLong(42, factspacked4);
              if (containsHeroId) {
                insertStatement.setInt(43, heroId);
              }
              insertStatement.executeUpdate();
              totalCopied++;
            }
            Log.info("Copied : " + totalCopied + " hands");
            // Progress is reported per page, the same as the ring copy, counted against the total
            // from countRows.
            setMessage("Processed " + totalCopied + "/" + count + " tournament hands.");
          }

        } catch (SQLException exception) {
          // Same failure handling as the ring copy: the page is skipped and copying continues
          // until the sixth failure.
          failedBatches++;
          nextBatch = true;
          Log.error("Cannot copy data batch to " + tableName + ": " + exception.getMessage());
          Log.error("Skipping this batch of hands: from " + offset + " to " + (offset + maxBatch - 1));
          if (failedBatches > MAX_FAILED_BATCHES) {
            setMessage(null);
            throw new RuntimeException("Cannot update database, too corrupted. ", exception);
          }
        }
      }
      setMessage(null);
      Log.info("Copied total of : " + totalCopied + " tournament hands.");
    } catch (SQLException sqex) {
      throw sneakyThrow(sqex);
    }
  }

  /**
   * Entry point of the step. It loads the database handles into the fields, runs the rebuild when
   * enabled, then records the new schema version and logs the elapsed time.
   */
  @Override
  public void applyUpgrade() {
    long start = System.currentTimeMillis();
    // The lock on the server instance covers only fetching the three handles; all copying
    // afterwards runs outside it.
    synchronized (DatabaseServer.getInstance()) {
      database = DatabaseServer.getInstance().getQueryRunner();
      sqlRunner = database.getJdbcTemplate();
      connection = database.getJdbcTemplate().getConnection();
    }
    // Catches SQLExceptions from the rebuild, including those rethrown unchecked by the helpers,
    // and wraps them in a RuntimeException with recovery advice.
    try {
      if (ENABLED) {
        rebuildHandTables();
      }
    } catch (SQLException exception) {
      throw new RuntimeException(
          "Database too corrupted, cannot update. Delete/rename old database file and restart application.",
          exception
      );
    }
    // Runs only if the rebuild returned normally; any exception above skips recording the version.
    updateSchemaVersion(database);
    // Integer division truncates to whole seconds, for example 61,999 ms is logged as 61 seconds.
    Log.info("Schema update completed in " + ((System.currentTimeMillis() - start) / 1000) + " seconds");
  }

  // Rethrows the given exception unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so no ClassCastException occurs and the original exception
    // propagates. The declared RuntimeException return type lets callers write "throw
    // sneakyThrow(e)", so the compiler treats that path as ending there, although the method never
    // returns.
    throw (T) thrown;
  }
}
