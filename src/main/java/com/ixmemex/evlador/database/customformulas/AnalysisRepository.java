/*
 * Builds SQL over the hero and player hand tables from a FilterSet and either returns it as a task
 * from queryListAsync or runs it at once through getConnection. The table type decides whether
 * TournamentResults or RingGameFilters supplies the WHERE text and its parameters. whereParameters
 * appends any extra values after the filter values, so trailing placeholders such as FETCH FIRST
 * or a period value must come after the filter clause. Stars, verification marks, corrections and
 * AI analyses are written directly. Several public methods only forward to another method and
 * return its result unchanged.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.HandRowMapper;
import com.ixmemex.evlador.database.HandTypeRowMapper;
import com.ixmemex.evlador.database.HeroGroupResolver;
import com.ixmemex.evlador.database.RingGameHandRowMapper;
import com.ixmemex.evlador.database.ringgame.RingGameFilters;
import com.ixmemex.evlador.database.tournament.TournamentResults;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.DateSummary;
import com.ixmemex.evlador.model.GameDate;
import com.ixmemex.evlador.model.HandRecord;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.model.ringgame.GameRecord;
import com.ixmemex.evlador.model.ringgame.RakeSetting;
import com.ixmemex.evlador.model.ringgame.RingGameHand;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeAIAction;
import com.ixmemex.evlador.sharkscope.SharkScopeAIAnalysis;
import com.ixmemex.evlador.sharkscope.SharkScopeAIAnalysisRequestStatus;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.statistics.StatsSummary;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * The hero's hands: the hand lists, the per-date and per-hand-type summaries, the bankroll series,
 * starring, hand corrections and the stored SharkScope AI analyses. The tasks are returned unstarted
 * and run when the caller puts them on the database queue.
 */
public final class AnalysisRepository extends DatabaseSupport {

    /**
     * Ends in a comma, so handSelect must always append at least one more column. For ring games
     * it adds isRunItTwice and a constant -1 named tournamentid, so rows from every table have a
     * tournamentid column.
     */
    private static final String HAND_COLUMNS = "casinoid, isplaymoney, gameid, gametypeid, positionid, downcards, board, "
            + "startTime, takeInCents, takeInBigBlinds, allInStreetId, equityPercentage, equityValueDiffInCents, star, rakePaid, "
            + "isInvalid, invalidReason, brand, ";

    /**
     * A hand can have rows in several of these tables, so setStarred and markHand update all four.
     */
    private static final String[] HAND_TABLES = {"RingGamePlayerHand", "RingGameHeroHand", "TournamentPlayerHand", "TournamentHeroHand"};

    private AnalysisRepository() {
    }

    /**
     * Run once the main window is up: AI analyses still marked as started by an earlier run can no
     * longer finish, so they are marked failed. Queued on the database thread.
     */
    public static void initialize() {
        // Only rows still marked STARTED are changed; COMPLETED and FAILED rows keep their updated
        // time.
        DatabaseServer.getInstance().submitLowPriority(() -> getConnection().executeUpdate(
                "UPDATE SharkScopeAIAnalysisRequest SET status = ?, updated = ? WHERE status = ?",
                SharkScopeAIAnalysisRequestStatus.FAILED.name(), new Timestamp(System.currentTimeMillis()),
                SharkScopeAIAnalysisRequestStatus.STARTED.name()));
    }

    // =========================================
    // Hand lists
    // =========================================

    private static String handSelect(boolean tournament, String table) {
        // The text ends with "WHERE " so that the filter clause can be appended directly. The
        // alias f is what the extra conditions use, such as f.monthid and f.allInStreetId.
        return "SELECT " + HAND_COLUMNS + (tournament ? "tournamentid" : "isRunItTwice, -1 AS tournamentid")
                + " FROM " + table + " f WHERE ";
    }

    private static String whereClause(FilterSet filterSet, boolean tournament) {
        return tournament ? TournamentResults.tournamentClause(filterSet) : RingGameFilters.ringGameClause(filterSet);
    }

    /**
     * Filter values come first and the extra values after them, matching the SQL where the filter
     * clause comes before the trailing placeholders. For example, three filter values plus one
     * sampling size give an array of four with the size at index 3.
     */
    private static Object[] whereParameters(FilterSet filterSet, boolean tournament, Object... extra) {
        final Object[] filterParameters = tournament ? TournamentResults.tournamentArray(filterSet) : RingGameFilters.ringGameArray(filterSet);
        final Object[] result = new Object[filterParameters.length + extra.length];
        System.arraycopy(filterParameters, 0, result, 0, filterParameters.length);
        System.arraycopy(extra, 0, result, filterParameters.length, extra.length);
        return result;
    }

    /**
     * The hero's hands matching the filter, newest first, at most the sampling size the user set.
     */
    public static FutureTask<List<HandRecord2>> loadHands(FilterSet filterSet, TableType tableType) {
        final boolean tournament = tableType == TableType.TOURNAMENTS;
        final String sql = handSelect(tournament, heroTableName(tournament, false)) + whereClause(filterSet, tournament)
                + " ORDER BY startTime DESC FETCH FIRST ? ROWS ONLY";
        // The sampling size from the preferences is bound to the FETCH FIRST placeholder, which
        // comes after the filter clause.
        final Object[] parameters = whereParameters(filterSet, tournament, Preferences.getInt(UserDefaults.MAXIMUM_HERO_HANDS_SAMPLING_SIZE));
        return getConnection().queryListAsync("loadHands", sql, new RingGameHandRowMapper(tournament), parameters);
    }

    /**
     * findHands, handsFor and forFilter each return the task from loadHands with the same
     * arguments.
     */
    public static FutureTask<List<HandRecord2>> findHands(FilterSet filterSet, TableType tableType) {
        return loadHands(filterSet, tableType);
    }

    public static FutureTask<List<HandRecord2>> handsFor(FilterSet filterSet, TableType tableType) {
        return loadHands(filterSet, tableType);
    }

    public static FutureTask<List<HandRecord2>> forFilter(FilterSet filterSet, TableType tableType) {
        return loadHands(filterSet, tableType);
    }

    /** The recent hands: play money and real money apart, newest first within each. */
    public static FutureTask<List<HandRecord2>> loadRecentHands(FilterSet filterSet, TableType tableType) {
        final boolean tournament = tableType == TableType.TOURNAMENTS;
        // The limit is applied after this ordering, so when the first group of isplaymoney has
        // more hands than the limit, the other group gets no rows.
        final String sql = handSelect(tournament, heroTableName(tournament, false)) + whereClause(filterSet, tournament)
                + " ORDER BY isplaymoney, startTime DESC FETCH FIRST ? ROWS ONLY";
        final Object[] parameters = whereParameters(filterSet, tournament, Preferences.getInt(UserDefaults.MAXIMUM_HERO_HANDS_SAMPLING_SIZE));
        return getConnection().queryListAsync("loadRecentHands", sql, new RingGameHandRowMapper(tournament), parameters);
    }

    /** The hero's ring game hands whose period column (day, week, month...) has this value. */
    public static FutureTask<List<HandRecord2>> handsForPeriod(FilterSet filterSet, TimePeriod timePeriod, int periodValue) {
        // The period column name is concatenated into the SQL, while its value is bound as the
        // last parameter after the filter values.
        final String sql = handSelect(false, "RingGameHeroHand") + whereClause(filterSet, false)
                + " AND f." + timePeriod.getDatabaseColumn() + " = ? ORDER BY startTime DESC";
        return getConnection().queryListAsync("handsForPeriod", sql, new RingGameHandRowMapper(false), whereParameters(filterSet, false, periodValue));
    }

    /** The hero's ring game hands of one year; months are numbered from January 1970 = 0. */
    public static FutureTask<List<HandRecord2>> handsForYear(FilterSet filterSet, int year) {
        // For example, year 1971 gives firstMonth 12, so months 12 to 23 are selected inclusive.
        final int firstMonth = 12 * (year - 1970);
        final String sql = handSelect(false, "RingGameHeroHand") + whereClause(filterSet, false)
                + " AND f.monthid >= ? AND f.monthid <= ? ORDER BY startTime DESC";
        // Both month bounds are appended after the filter parameters, in the order of the two
        // placeholders.
        return getConnection().queryListAsync("handsForYear", sql, new RingGameHandRowMapper(false), whereParameters(filterSet, false, firstMonth, firstMonth + 11));
    }

    /**
     * queryPeriod and queryYear forward to handsForPeriod and handsForYear.
     */
    public static FutureTask<List<HandRecord2>> queryPeriod(FilterSet filterSet, TimePeriod timePeriod, int periodValue) {
        return handsForPeriod(filterSet, timePeriod, periodValue);
    }

    public static FutureTask<List<HandRecord2>> queryYear(FilterSet filterSet, int year) {
        return handsForYear(filterSet, year);
    }

    /** The hero's hands that went all in, oldest first, for the all-in equity chart. */
    public static FutureTask<List<HandRecord>> createAllInEquityTask(FilterSet filterSet, TableType tableType) {
        final boolean tournament = tableType == TableType.TOURNAMENTS;
        // allInStreetId > 0 keeps only hands that went all in on some street. The rows are read
        // with HandRowMapper(false) whatever the table type.
        final String sql = handSelect(tournament, heroTableName(tournament, false)) + whereClause(filterSet, tournament)
                + " AND f.allInStreetId > 0 ORDER BY startTime";
        return getConnection().queryListAsync("createAllInEquityTask", sql, new HandRowMapper(false), whereParameters(filterSet, tournament));
    }

    public static FutureTask<List<HandRecord>> createAllInHandsTask(FilterSet filterSet, TableType tableType) {
        return createAllInEquityTask(filterSet, tableType);
    }

    /** The hand histories of the hero's hands in the tournament, in the order they were played. */
    public static FutureTask<List<String>> loadHandHistories(long tournamentId) {
        // The join on gameid keeps only histories that have a hero row in this tournament. The
        // order comes from that row's startTime.
        return getConnection().queryListAsync("loadHandHistories",
                "SELECT t.text FROM HandHistoryText t JOIN TournamentHeroHand f ON t.gameid = f.gameid"
                        + " WHERE f.tournamentid = ? ORDER BY f.startTime",
                (rs, i) -> rs.getString(1), tournamentId);
    }

    // =========================================
    // Per-date summaries (ring games)
    // =========================================

    private static String handsPlayedColumn(boolean summaryTable) {
        // Returns the column name that handsPlayed sums, picking the form that belongs to the
        // table chosen by summariesBy.
        return summaryTable ? HandPlayerFact.TIMES_SEEN.getDatabaseColumn() : HandPlayerFact.TIMES_SEEN.toBitFieldDatabaseColumn();
    }

    private static FutureTask<List<DateSummary>> summariesBy(String name, FilterSet filterSet, String column,
                                                              boolean allowSummaryTable, KeyReader keyReader) {
        // The summary table is used only when the caller allows it and matchesFilter accepts the
        // filter. The same flag then picks the table, the filtered clause and its parameters, so
        // the three stay consistent.
        final boolean summaryTable = allowSummaryTable && matchesFilter(filterSet);
        // The column is concatenated into SELECT, GROUP BY and ORDER BY, so each row is one key
        // value and the rows come out in ascending key order.
        final String sql = "SELECT " + column + ", SUM(" + handsPlayedColumn(summaryTable) + ") AS handsPlayed,"
                + " SUM(takeInCents) AS takeInCents, SUM(takeInBigBlinds) AS takeInBigBlinds FROM "
                + heroTableName(false, summaryTable) + " f WHERE " + RingGameFilters.ringGameClauseFiltered(filterSet, summaryTable)
                + " GROUP BY " + column + " ORDER BY " + column;
        return getConnection().queryListAsync(name, sql, (rs, i) -> {
            final long handsPlayed = rs.getLong("handsPlayed");
            final long takeInCents = rs.getLong("takeInCents");
            final double takeInBigBlinds = rs.getDouble("takeInBigBlinds");
            // The per-100-hand rates are 0 when no hands were played, which avoids a division by
            // zero. For example, 250 hands and 5000 cents give 5000 * 100 / 250 = 2000 (long
            // division), and 12.5 big blinds give 12.5 * 100 / 250 = 5.0.
            return new DateSummary(keyReader.key(rs.getInt(column)), handsPlayed, takeInCents,
                    handsPlayed == 0 ? 0 : takeInCents * 100 / handsPlayed, takeInBigBlinds,
                    handsPlayed == 0 ? 0 : takeInBigBlinds * 100 / handsPlayed);
        }, RingGameFilters.ringGameArrayFiltered(filterSet, summaryTable));
    }

    /**
     * Turns the grouped integer column value into the key stored in each DateSummary.
     */
    private interface KeyReader {
        Comparable key(int value);
    }

    /** Totals per period of the time period's column, each keyed by the period's first day. */
    public static FutureTask<List<DateSummary>> handsByTimePeriod(FilterSet filterSet, TimePeriod timePeriod) {
        return summariesBy("handsByTimePeriod", filterSet, timePeriod.getDatabaseColumn(), true,
                value -> new GameDate(timePeriod.toDateTime(value).toLocalDate()));
    }

    /** Totals per weekday (1 = Monday), each keyed by that weekday's date in the coming week. */
    public static FutureTask<List<DateSummary>> handsByWeekday(FilterSet filterSet) {
        // Steps forward from the current day to the next Monday, which is today when today is
        // Monday, so it loops at most six times. It then adds weekday - 1 days, so weekday 3 maps
        // to the Wednesday of that week.
        return summariesBy("handsByWeekday", filterSet, "weekdayid", true, weekday -> {
            DateTime monday = new DateTime();
            while (monday.getDayOfWeek() != DateTimeConstants.MONDAY) {
                monday = monday.plusDays(1);
            }
            return new GameDate(monday.plusDays(weekday - 1).toLocalDate());
        });
    }

    /** Totals per hour of the day, keyed by the hour; always read from the hand table. */
    public static FutureTask<List<DateSummary>> handsByHour(FilterSet filterSet) {
        // Passing false always reads the hand table even when the filter would match a summary
        // table. The key is the hour number itself.
        return summariesBy("handsByHour", filterSet, "hourid", false, hour -> hour);
    }

    /**
     * queryByPeriod, queryByWeekday and queryByHour forward to the methods above.
     */
    public static FutureTask<List<DateSummary>> queryByPeriod(FilterSet filterSet, TimePeriod timePeriod) {
        return handsByTimePeriod(filterSet, timePeriod);
    }

    public static FutureTask<List<DateSummary>> queryByWeekday(FilterSet filterSet) {
        return handsByWeekday(filterSet);
    }

    public static FutureTask<List<DateSummary>> queryByHour(FilterSet filterSet) {
        return handsByHour(filterSet);
    }

    /** The oldest day key of the stored hands, 0 when there are none; read on the database thread. */
    public static int earliestDayKey() throws ExecutionException, InterruptedException {
        // Takes the minimum of each table's minimum. MIN ignores the NULL that an empty table
        // yields, so the other table decides. submitCallable runs the query on the database
        // thread, and get blocks the caller until it finishes.
        return DatabaseServer.getInstance().submitCallable(() -> getConnection().queryForInt("SELECT MIN(d) FROM (SELECT MIN(dayid) AS d FROM RingGameHeroHand"
                + " UNION ALL SELECT MIN(dayid) AS d FROM TournamentHeroHand) t")).get();
    }

    // =========================================
    // Per-hand-type statistics
    // =========================================

    /**
     * Totals per hand type. Without a player id they are the hero's, otherwise those of the player
     * and his linked aliases.
     */
    public static FutureTask<List<? extends PlayerStatistics<HandType>>> createStatisticsTask(FilterSet filterSet, TableType tableType, Integer playerId) {
        final boolean tournament = tableType == TableType.TOURNAMENTS;
        String where = whereClause(filterSet, tournament);
        Object[] parameters = whereParameters(filterSet, tournament);
        // With a player id, the alias ids are matched through an extra condition that follows the
        // filter clause, so their values are appended after the filter parameters.
        if (playerId != null) {
            final int[] aliases = HeroGroupResolver.resolveAliasIds(playerId);
            where += " AND " + HeroGroupResolver.buildIdCondition("f.playerid = ?", "f.playerid", aliases).trim();
            // The int array is copied into an Object array because an int[] passed as varargs
            // would bind as one object, not as one value per id.
            final Object[] ids = new Object[aliases.length];
            for (int i = 0; i < aliases.length; i++) {
                ids[i] = aliases[i];
            }
            parameters = whereParameters(filterSet, tournament, ids);
        }
        // Hero totals come from the hero table; a player's totals come from the player table
        // restricted to his ids.
        final String table = playerId == null ? heroTableName(tournament, false) : playerTableName(tournament, false);
        // handtypeid <> 0 leaves out rows without a hand type. The rows are grouped and ordered by
        // hand type id, and lastseen is the newest startTime in each group.
        final String sql = "SELECT handtypeid, MAX(startTime) AS lastseen, " + com.ixmemex.evlador.database.HandStatisticsQuery.buildSumColumns(false)
                + "FROM " + table + " f WHERE handtypeid <> 0 AND " + where + " GROUP BY handtypeid ORDER BY handtypeid";
        final FutureTask<List<HandTypeStatistics>> task = getConnection().queryListAsync("createStatisticsTask", sql,
                new HandTypeRowMapper(tournament), parameters);
        // The raw cast widens the task to the declared wildcard type; the forwarding methods below
        // cast it back.
        return (FutureTask) task;
    }

    /**
     * loadStatistics, loadSummaries, analyzeAsync and queryHands each return the task from
     * createStatisticsTask.
     */
    public static FutureTask<List<HandTypeStatistics>> loadStatistics(FilterSet filterSet, TableType tableType, Integer playerId) {
        return (FutureTask) createStatisticsTask(filterSet, tableType, playerId);
    }

    public static FutureTask<List<HandTypeStatistics>> loadSummaries(FilterSet filterSet, TableType tableType, Integer playerId) {
        return (FutureTask) createStatisticsTask(filterSet, tableType, playerId);
    }

    public static FutureTask<List<HandTypeStatistics>> analyzeAsync(FilterSet filterSet, TableType tableType, Integer playerId) {
        return (FutureTask) createStatisticsTask(filterSet, tableType, playerId);
    }

    public static FutureTask<List<HandTypeStatistics>> queryHands(FilterSet filterSet, TableType tableType, Integer playerId) {
        return (FutureTask) createStatisticsTask(filterSet, tableType, playerId);
    }

    // =========================================
    // Ring game win rate and bankroll
    // =========================================

    /**
     * The hero's ring game win rate: hands, big blinds won per 100 hands and the standard deviation
     * of the win per 100 hands. One row.
     */
    public static FutureTask<List<StatsSummary>> loadStatsSummaries(FilterSet filterSet) {
        // One pass gives the count, the sum and the sum of squares, from which the mean and the
        // variance are derived in the mapper.
        final String sql = "SELECT COUNT(*), SUM(takeInBigBlinds), SUM(takeInBigBlinds * takeInBigBlinds) FROM RingGameHeroHand f WHERE "
                + RingGameFilters.ringGameClause(filterSet);
        return getConnection().queryListAsync("loadStatsSummaries", sql, (rs, i) -> {
            final long hands = rs.getLong(1);
            if (hands == 0) {
                return new StatsSummary(0L, 0d, 0d);
            }
            // For example, results of 2, -1, 3 and 0 big blinds give sum 4 and squares 14, so the
            // mean is 1 and the variance 14/4 - 1 = 2.5. That yields 100 per 100 hands and
            // sqrt(2.5) * 10 ≈ 15.8.
            final double mean = rs.getDouble(2) / hands;
            // Math.max stops floating-point rounding from making the variance slightly negative
            // before the square root.
            final double variance = Math.max(0d, rs.getDouble(3) / hands - mean * mean);
            // Multiplying by 10, the square root of 100, scales a one-hand standard deviation to
            // 100 hands.
            return new StatsSummary(hands, 100 * mean, Math.sqrt(variance) * 10);
        }, RingGameFilters.ringGameArray(filterSet));
    }

    public static FutureTask<List<StatsSummary>> queryStats(FilterSet filterSet) {
        return loadStatsSummaries(filterSet);
    }

    /** The hero's ring game take per hand in cents, in the order played, and whether it went to showdown. */
    public static FutureTask<List<GameRecord>> getGameRecords(FilterSet filterSet) {
        final String sql = "SELECT takeInCents, " + HandPlayerFact.WENT_TO_SHOWDOWN.toBitFieldDatabaseColumn()
                + " FROM RingGameHeroHand f WHERE " + RingGameFilters.ringGameClause(filterSet) + " ORDER BY startTime";
        // The rows stay in play order, so a caller can accumulate them into a running total. The
        // showdown bit is true only when the column reads 1.
        return getConnection().queryListAsync("getGameRecords", sql,
                (rs, i) -> new GameRecord(rs.getLong(1), rs.getInt(2) == 1), RingGameFilters.ringGameArray(filterSet));
    }

    /** The same series in big blinds. */
    public static FutureTask<List<RakeSetting>> getRakeSettings(FilterSet filterSet) {
        final String sql = "SELECT takeInBigBlinds, " + HandPlayerFact.WENT_TO_SHOWDOWN.toBitFieldDatabaseColumn()
                + " FROM RingGameHeroHand f WHERE " + RingGameFilters.ringGameClause(filterSet) + " ORDER BY startTime";
        return getConnection().queryListAsync("getRakeSettings", sql,
                (rs, i) -> new RakeSetting(rs.getDouble(1), rs.getInt(2) == 1), RingGameFilters.ringGameArray(filterSet));
    }

    // =========================================
    // Marks on single hands
    // =========================================

    /** Stars or unstars the hands with these ids in all four hand tables. */
    public static void setStarred(boolean star, int[] gameIds) {
        // Returns early because no ids would produce "IN ()", which is not valid SQL.
        if (gameIds.length == 0) {
            return;
        }
        // parameters[0] is the star flag and the ids follow it, with one placeholder per id. For
        // example, ids {7, 9} with star true give "IN (?, ?)" and the parameters [1, 7, 9].
        final StringBuilder placeholders = new StringBuilder();
        final Object[] parameters = new Object[gameIds.length + 1];
        parameters[0] = star ? 1 : 0;
        for (int i = 0; i < gameIds.length; i++) {
            placeholders.append(i == 0 ? "?" : ", ?");
            parameters[i + 1] = gameIds[i];
        }
        for (String table : HAND_TABLES) {
            getConnection().executeUpdate("UPDATE " + table + " SET star = ? WHERE gameid IN (" + placeholders + ")", parameters);
        }
    }

    /** Records the verification result of a stored hand: a hand that failed it counts as invalid. */
    public static void markHand(PokerNetwork network, long handNumber, Boolean valid) {
        // A null valid leaves the hand unverified and not invalid. true gives verified and not
        // invalid, and false gives verified and invalid.
        final boolean invalid = valid != null && !valid;
        for (String table : HAND_TABLES) {
            getConnection().executeUpdate("UPDATE " + table + " SET isVerified = ?, isInvalid = ?"
                    + " WHERE gameid IN (SELECT gameid FROM Hand WHERE casinoid = ? AND gamenumber = ?)",
                    valid != null, invalid, network.getId(), handNumber);
        }
    }

    /**
     * Returns -1 when the hand is not stored, and the first row when several match.
     */
    private static int findGameId(PokerNetwork network, long handNumber) {
        final List<Integer> ids = getConnection().queryForList("SELECT gameid FROM Hand WHERE casinoid = ? AND gamenumber = ?",
                (rs, i) -> rs.getInt(1), network.getId(), handNumber);
        return ids.isEmpty() ? -1 : ids.get(0);
    }

    // =========================================
    // Ring game hand corrections
    // =========================================

    /**
     * The named player's result in the ring game hand, with any correction stored for it; null when
     * the hand or the player is not stored.
     */
    public static RingGameHand findHand(PokerNetwork network, long handNumber, String playerName) {
        // The LEFT JOIN keeps hands that have no correction row; the correction columns are then
        // NULL.
        final List<RingGameHand> found = getConnection().queryForList(
                "SELECT f.gameid, f.takeInCents, f.rakePaid, sl.bigblindamount, " + HandPlayerFact.WENT_TO_SHOWDOWN.toBitFieldDatabaseColumn() + " AS showdown,"
                        + " c.takeInCents AS correctedTake, c.rakePaid AS correctedRake, c.description"
                        + " FROM RingGamePlayerHand f JOIN Hand h ON h.gameid = f.gameid"
                        + " JOIN StakeLevel sl ON sl.stakelevelid = f.stakelevelid"
                        + " LEFT JOIN RingGamePlayerHandCorrection c ON c.gameId = f.gameid AND c.playerId = f.playerid"
                        + " WHERE h.casinoid = ? AND h.gamenumber = ? AND f.playername = ?",
                (rs, i) -> {
                    final RingGameHand hand = new RingGameHand();
                    hand.setGameId(rs.getInt("gameid"));
                    hand.setPokerNetwork(network);
                    hand.setPlayer(new Player(network, playerName));
                    hand.setGameNumber(handNumber);
                    hand.setBigBlind(rs.getLong("bigblindamount"));
                    hand.setTakeInCents(rs.getLong("takeInCents"));
                    hand.setRakePaid(rs.getLong("rakePaid"));
                    hand.setShowdown(rs.getInt("showdown") == 1);
                    // getLong returns 0 for NULL, so wasNull is what tells "no correction" apart
                    // from a correction of zero; without one, the original value is used.
                    final long correctedTake = rs.getLong("correctedTake");
                    hand.setTakeInCentsCorrected(rs.wasNull() ? hand.getTakeInCents() : correctedTake);
                    final long correctedRake = rs.getLong("correctedRake");
                    hand.setRakePaidCorrected(rs.wasNull() ? hand.getRakePaid() : correctedRake);
                    final String description = rs.getString("description");
                    // A missing description becomes the empty string.
                    hand.setDescription(description == null ? "" : description);
                    return hand;
                }, network.getId(), handNumber, playerName);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Applies the corrected take and rake to the player's rows (and the hero's, when the player is
     * a hero), then replaces the player's correction row.
     */
    public static void saveHand(RingGameHand hand) {
        final Player player = hand.getPlayer();
        final int playerId = PlayerQueries.findPlayerId(player.getPokerNetwork(), player.getName());
        // A player id of 0 is taken as not found, and nothing is written.
        if (playerId == 0) {
            Log.warning("Unable to find player id for player: " + player.getName() + ", skipping this ring game hand correction");
            return;
        }
        final long takeInCents = hand.getTakeInCentsCorrected();
        // The whole take goes to the showdown column or to the non-showdown column, and the other
        // column gets 0.
        final long showdownTake = hand.isShowdown() ? takeInCents : 0;
        final long nonShowdownTake = hand.isShowdown() ? 0 : takeInCents;
        final long rakePaid = hand.getRakePaidCorrected();
        // Rounded to two decimals, half up. For example, 1234 cents with a big blind of 50 gives
        // 24.68. A big blind of 0 gives 0.
        final double takeInBigBlinds = hand.getBigBlind() == 0 ? 0
                : new BigDecimal(takeInCents).divide(new BigDecimal(hand.getBigBlind()), 2, RoundingMode.HALF_UP).doubleValue();

        // The list is mutable because the hero table is added only for hero players.
        final List<String> tables = new java.util.ArrayList<>(List.of("RingGamePlayerHand"));
        if (PlayerQueries.isHero(playerId)) {
            tables.add("RingGameHeroHand");
        }
        // Only this player's row in the hand is changed, matched by both game id and player id.
        for (String table : tables) {
            getConnection().executeUpdate("UPDATE " + table + " SET takeInCents = ?, showdowntakeInCents = ?, nonshowdowntakeInCents = ?,"
                    + " takeInBigBlinds = ?, rakePaid = ? WHERE gameid = ? AND playerid = ?",
                    takeInCents, showdownTake, nonShowdownTake, takeInBigBlinds, rakePaid, (int) hand.getGameId(), playerId);
        }
        // Deleting before inserting keeps one correction row per game, casino and player, and a
        // second save replaces the first. The processed column is set to the save time.
        getConnection().executeUpdate("DELETE FROM RingGamePlayerHandCorrection WHERE gameId = ? AND casinoId = ? AND playerId = ?",
                (int) hand.getGameId(), player.getPokerNetwork().getId(), playerId);
        getConnection().executeUpdate("INSERT INTO RingGamePlayerHandCorrection (gameId, casinoId, playerId, gameNumber, playerName,"
                        + " takeInCents, showdownTakeInCents, nonShowdownTakeInCents, takeInBigBlinds, rakePaid, description, processed)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                (int) hand.getGameId(), player.getPokerNetwork().getId(), playerId, hand.getGameNumber(), player.getName(),
                takeInCents, showdownTake, nonShowdownTake, takeInBigBlinds, rakePaid, hand.getDescription(),
                new Timestamp(System.currentTimeMillis()));
    }

    // =========================================
    // SharkScope AI analyses
    // =========================================

    private static final String ANALYSIS_COLUMNS = "requestId, gameId, casinoId, gameNumber, rating, summary, originalAnalysisResponse, gameType, created";

    /**
     * The rows come newest first and only the first one is kept. Its steps are then loaded by
     * request id in stepIndex order.
     */
    private static SharkScopeAIAnalysis findAnalysisWhere(String condition, Object... parameters) {
        final List<SharkScopeAIAnalysis> found = getConnection().queryForList("SELECT " + ANALYSIS_COLUMNS
                + " FROM SharkScopeAIAnalysis WHERE " + condition + " ORDER BY created DESC", (rs, i) -> {
            final Timestamp created = rs.getTimestamp("created");
            return new SharkScopeAIAnalysis(rs.getString("rating"), null, PokerNetwork.findById(rs.getInt("casinoId")),
                    rs.getInt("gameId"), rs.getLong("gameNumber"), (int) rs.getLong("requestId"), rs.getString("summary"),
                    rs.getString("gameType"), rs.getString("originalAnalysisResponse"), created == null ? null : new DateTime(created.getTime()));
        }, parameters);
        if (found.isEmpty()) {
            return null;
        }
        final SharkScopeAIAnalysis analysis = found.get(0);
        analysis.setActionList(getConnection().queryForList(
                "SELECT stepIndex, step, critique FROM SharkScopeAIAnalysisAction WHERE requestId = ? ORDER BY stepIndex",
                (rs, i) -> new SharkScopeAIAction(rs.getShort(1), rs.getString(2), rs.getString(3)), (long) analysis.getRequestId()));
        return analysis;
    }

    /** The newest stored analysis of the hand with this id, or null. */
    public static SharkScopeAIAnalysis findAnalysis(int gameId) {
        return findAnalysisWhere("gameId = ?", gameId);
    }

    public static SharkScopeAIAnalysis findAnalysisByHand(PokerNetwork network, long handNumber) {
        return findAnalysisWhere("casinoId = ? AND gameNumber = ?", network.getId(), handNumber);
    }

    public static SharkScopeAIAnalysis findAIAnalysis(PokerNetwork network, long handNumber) {
        return findAnalysisByHand(network, handNumber);
    }

    /** The rating of the newest stored analysis of the hand, or null. */
    public static String getAnalysisToolResults(PokerNetwork network, int gameId) {
        // Reads only the rating of the newest row, matched by casino and game id.
        final List<String> ratings = getConnection().queryForList(
                "SELECT rating FROM SharkScopeAIAnalysis WHERE casinoId = ? AND gameId = ? ORDER BY created DESC",
                (rs, i) -> rs.getString(1), network.getId(), gameId);
        return ratings.isEmpty() ? null : ratings.get(0);
    }

    /**
     * Stores an analysis with its steps, keyed by the hand's network and number; the hand must be
     * stored. Marks the hand's request completed.
     */
    public static void saveAnalysis(SharkScopeAIAnalysis analysis) {
        // The analysis is stored against the hand's game id, so a hand that is not stored is
        // skipped with a warning.
        final int gameId = findGameId(analysis.getPokerNetwork(), analysis.getGameNumber());
        if (gameId < 0) {
            Log.warning("Unable to save the AI analysis; hand not found in database");
            return;
        }
        // An analysis without a creation time is stamped with the current time.
        final DateTime created = analysis.getCreated() == null ? new DateTime() : analysis.getCreated();
        getConnection().executeUpdate("INSERT INTO SharkScopeAIAnalysis (" + ANALYSIS_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                (long) analysis.getRequestId(), gameId, analysis.getPokerNetwork().getId(), analysis.getGameNumber(), analysis.getRating(),
                analysis.getSummary(), analysis.getOriginalAnalysisResponse(), analysis.getGameType(), new Timestamp(created.getMillis()));
        if (analysis.getActionList() != null) {
            // The steps are stored in their order; a parsed step carries no index of its own.
            short stepIndex = 0;
            for (SharkScopeAIAction action : analysis.getActionList()) {
                getConnection().executeUpdate("INSERT INTO SharkScopeAIAnalysisAction (requestId, stepIndex, step, critique) VALUES (?, ?, ?, ?)",
                        (long) analysis.getRequestId(), stepIndex++, action.getStep(), action.getCritique());
            }
        }
        // The request is marked completed only after the analysis and all of its steps are
        // inserted.
        markAnalysis(gameId, SharkScopeAIAnalysisRequestStatus.COMPLETED);
    }

    private static void markAnalysis(int gameId, SharkScopeAIAnalysisRequestStatus status) {
        final Timestamp now = new Timestamp(System.currentTimeMillis());
        // An existing request row for the game is updated in place; a row is inserted only when
        // the update matched none.
        if (getConnection().executeUpdate("UPDATE SharkScopeAIAnalysisRequest SET status = ?, updated = ? WHERE gameId = ?",
                status.name(), now, gameId) == 0) {
            getConnection().executeUpdate("INSERT INTO SharkScopeAIAnalysisRequest (gameId, status, updated) VALUES (?, ?, ?)",
                    gameId, status.name(), now);
        }
    }

    /** Records that an AI analysis of the stored hand was started. */
    public static void markAnalysisRequested(int gameId) {
        markAnalysis(gameId, SharkScopeAIAnalysisRequestStatus.STARTED);
    }

    /**
     * Does nothing when the hand is not stored. The same applies to the failed overload below.
     */
    public static void markAnalysisRequested(PokerNetwork network, long handNumber) {
        final int gameId = findGameId(network, handNumber);
        if (gameId >= 0) {
            markAnalysis(gameId, SharkScopeAIAnalysisRequestStatus.STARTED);
        }
    }

    /** Records that the AI analysis of the stored hand failed. */
    public static void markAnalysisFailed(int gameId) {
        markAnalysis(gameId, SharkScopeAIAnalysisRequestStatus.FAILED);
    }

    public static void markAnalysisFailed(PokerNetwork network, long handNumber) {
        final int gameId = findGameId(network, handNumber);
        if (gameId >= 0) {
            markAnalysis(gameId, SharkScopeAIAnalysisRequestStatus.FAILED);
        }
    }
}
