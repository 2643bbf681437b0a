/*
 * Builds SQL over the hand tables and runs it through the shared query runner: reads come back as
 * FutureTask lists, while writes call executeUpdate directly. Most reads take WHERE text and
 * positional values from RingGameFilterUtil or TournamentFilterUtil, and add any extra parameters
 * at the end so they line up with the placeholders appended after the filter text. Starring,
 * deleting and correcting a hand each run one statement per table name in a list. Deleting a hand
 * also records its game number in a comma-separated file. The volatile deletedHandsDirty flag then
 * reports that the file changed, until loadDeletedHandNumbers is called with resetDirty.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.gui.TimePeriod;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.DateSummaryRow;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.FileSizes;
import com.google.common.cache.Cache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.evlador.db.ObjectRowMapper;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class HandQueries extends BaseQueries {

    /**
     * Set to true by saveDeletedHandNumber after each rewrite of the deleted-hands file, and set
     * back to false only by loadDeletedHandNumbers(true) when the file exists; volatile so a
     * reader on another thread sees the latest value.
     */
    private static volatile boolean deletedHandsDirty = false;

    public static boolean isDeletedHandsDirty() {
        return deletedHandsDirty;
    }

    /**
     * Returns up to the MAXIMUM_HERO_HANDS_SAMPLING_SIZE preference in rows; the whole query runs
     * asynchronously through queryListAsync.
     */
    public static FutureTask<List<HandRecord>> getRecentHandSummaries(FilterSet filters, TableType tableType) {
        boolean isTournament = tableType == TableType.TOURNAMENTS;

        String table = isTournament ? "TournamentHeroHand" : "RingGameHeroHand";
        // Rows are ordered by isplaymoney before startTime, so the TOP cut takes every row of the
        // first isplaymoney group before any row of the other group; getRecentPlayerHands orders
        // by time only.
        String query = "select top " + Preferences.getInt(UserDefaults.MAXIMUM_HERO_HANDS_SAMPLING_SIZE) + " " +
                "casinoid, " +
                "isplaymoney, " +
                "gameid, " +
                "gameTypeId, " +
                "positionid, " +
                "downcards, " +
                "board, " +
                "startTime, " +
                "takeInCents, " +
                "takeInBigBlinds, " +
                "allInStreetId, " +
                "equityPercentage, " +
                "equityValueDiffInCents, " +
                "star, " +
                "rakePaid, " +
                (isTournament ? "tournamentid " : "isRunItTwice, -1 as tournamentId ") +
                "from " + table + " f where " +
                (isTournament ? TournamentFilterUtil.describeTournamentFilter(filters) : RingGameFilterUtil.getRingGameText(filters)) +
                " order by isplaymoney, startTime desc ";

        // The values must come from the same util class as the WHERE text above, so their count
        // and order match its placeholders.
        Object[] values = isTournament ? TournamentFilterUtil.toTournamentArray(filters) : RingGameFilterUtil.getRingGameValues(filters);

        return getQueryRunner().queryListAsync("findRecentHandSummaries", query, new HandRecordRowMapper(isTournament), values);
    }


    /**
     * Same columns and filters as getRecentHandSummaries, but reads the all-player tables and
     * orders newest first with no play-money grouping.
     */
    public static FutureTask<List<HandRecord>> getRecentPlayerHands(FilterSet filters, TableType tableType) {
        boolean isTournament = tableType == TableType.TOURNAMENTS;

        String table = isTournament ? "TournamentPlayerHand" : "RingGamePlayerHand";

        String query = "select top " + Preferences.getInt(UserDefaults.MAXIMUM_HERO_HANDS_SAMPLING_SIZE) + " " +
                "casinoid, " +
                "isplaymoney, " +
                "gameid, " +
                "gameTypeId, " +
                "positionid, " +
                "downcards, " +
                "board, " +
                "startTime, " +
                "takeInCents, " +
                "takeInBigBlinds, " +
                "allInStreetId, " +
                "equityPercentage, " +
                "equityValueDiffInCents, " +
                "star, " +
                "rakePaid, " +
                (isTournament ? "tournamentid " : "isRunItTwice, -1 as tournamentId ") +
                " from " + table + " f  where " +
                (isTournament ? TournamentFilterUtil.describeTournamentFilter(filters) : RingGameFilterUtil.getRingGameText(filters)) +
                " order by startTime desc ";

        Object[] values = isTournament ? TournamentFilterUtil.toTournamentArray(filters) : RingGameFilterUtil.getRingGameValues(filters);

        return getQueryRunner().queryListAsync("findRecentHandSummaries", query, new HandRecordRowMapper(isTournament), values);

    }


    /**
     * Game ids of one tournament's hero hands, oldest first; ObjectRowMapper returns the single
     * selected column.
     */
    public static FutureTask<List<Integer>> getTournamentHandGameIds(long tournamentId) {
        String query = "select gameid from TournamentHeroHand where  tournamentId = ? order by startTime asc ";
        return getQueryRunner().queryListAsync("findTournamentHandsOrderedByStartTime", query, new ObjectRowMapper(), tournamentId);
    }


    /**
     * Builds one "?" per id, so the ids {7, 9} give "gameid in (?, ?)" with the values {star, 7,
     * 9}. The same statement and values run against each of the four tables.
     */
    public static void updateStarred(boolean star, int... gameIds) {
        List<String> tableNames = ImmutableList.of("RingGamePlayerHand", "RingGameHeroHand", "TournamentPlayerHand", "TournamentHeroHand");

        StringBuilder whereClause = new StringBuilder();
        for (int i = 0; i < gameIds.length; i++) {
            if (i > 0) whereClause.append(", ");
            whereClause.append("?");
        }

        // Slot 0 binds "star=?", which comes before the IN list in the SQL; the ids follow in
        // their given order.
        Object[] values = new Object[gameIds.length + 1];
        values[0] = star;
        for (int i = 0; i < gameIds.length; i++) {
            values[i + 1] = gameIds[i];
        }

        for (String tableName : tableNames) {
            String query = "update " + tableName + " set star=? where gameid in (" + whereClause + ")";
            getQueryRunner().executeUpdate(query, values);
        }

    }

    /**
     * Looks up the internal gameid from the network id and game number, then sets the star to 1 or
     * 0 in the same four tables that updateStarred uses.
     */
    public static void setStarred(PokerNetwork network, long gameNumber, boolean star) {
        int id2BeStarred = findGameId(network.getId(), gameNumber);
        // A result of -1 is findGameId's not-found value.
        if (id2BeStarred == -1) {
            Log.warning("Unable to star/unstar hand; not found in database");
        }

        List<String> tableNames = ImmutableList.of("RingGamePlayerHand", "RingGameHeroHand", "TournamentPlayerHand", "TournamentHeroHand");

        for (String tableName : tableNames) {
            String query = "update " + tableName + " set star=? where gameid=?";
            Object[] values = new Object[] { star ? 1 : 0 , id2BeStarred};
            getQueryRunner().executeUpdate(query, values);
        }
    }

    /**
     * Returns the first matching gameid, or -1 when the hand table has no row for this network and
     * game number.
     */
    private static int findGameId(int networkid, long gamenumber) {
        ObjectRowMapper rowMapper = new ObjectRowMapper();
        List<Integer> rows = getQueryRunner().queryForList("SELECT gameid FROM hand WHERE casinoid=? AND gamenumber=?", rowMapper, networkid, gamenumber);
        if (rows.isEmpty()) {
            return -1;
        }
        return rows.get(0);
    }

    /**
     * Groups fact rows by handtypeid and keeps the latest startTime as lastseen; rows with a null
     * or zero handtypeid are left out.
     */
    public static FutureTask<List<HandTypeStatistics>> getHandTypeSummaries(FilterSet filters, TableType tableType, SamplingSize sampleSize, Integer villainKey) {
        boolean isTournament = tableType == TableType.TOURNAMENTS;

        String table;
        // With no villain the table comes from getPlayerHudTable; with a villain it comes from
        // getSummaryTable and is also restricted to that playerid.
        if (villainKey == null) {
            table = getPlayerHudTable(isTournament, false);
        } else {
            table = getSummaryTable(isTournament, false);
        }

        String where = isTournament ? TournamentFilterUtil.describeTournamentFilter(filters) : RingGameFilterUtil.getRingGameText(filters);

        Object[] values = isTournament ? TournamentFilterUtil.toTournamentArray(filters) : RingGameFilterUtil.getRingGameValues(filters);

        // The villain key is added as literal text rather than as a placeholder, so the values
        // array needs no extra entry.
        if (villainKey != null) {
            where += " AND f.playerid = " + villainKey;
        }

        String query = "SELECT handtypeid, max(startTime) AS lastseen,  " +
                StatisticsQueries.selectFactColumns(false) +
                " from " + table + " f WHERE handtypeid is not null and handtypeid <> 0" +
                "AND " + where +
                " GROUP BY handtypeid ORDER BY handtypeid";

        // Any size other than ALL appends a SAMPLE_SIZE clause; the LIMIT is Integer.MAX_VALUE, so
        // only the sampling cuts rows.
        if (sampleSize != SamplingSize.ALL) {
            query += " LIMIT 2147483647 SAMPLE_SIZE " + sampleSize.getSampleSize();
        }

        return getQueryRunner().queryListAsync("getHandTypeSummaries", query, new HandTypeMapper(isTournament), values);
    }


    /**
     * Ring game hero hands whose timePeriod column equals periodValue, newest first.
     */
    public static FutureTask<List<HandRecord>> getHandsByDate(FilterSet filters, TimePeriod timePeriod, int periodValue) {
        String where = RingGameFilterUtil.getRingGameText(filters);

        Object[] values = RingGameFilterUtil.getRingGameValues(filters);

        String query = "SELECT casinoid, isplaymoney, gameid, gameTypeId, positionid, downcards, board, startTime, takeInCents, takeInBigBlinds, allInStreetId, equityPercentage, equityValueDiffInCents, star, rakePaid, -1 as tournamentId, isRunItTwice FROM ringgameherohand f WHERE " +
                where +
                " AND " + timePeriod.getDatabaseColumn() + "=? " +

                " ORDER BY startTime DESC ";


        // periodValue goes after all the filter values because its placeholder comes after the
        // filter text; with three filter values it lands at index 3.
        values = Arrays.copyOf(values, values.length + 1);
        values[values.length - 1] = periodValue;

        return getQueryRunner().queryListAsync("findHandsByDate", query, new HandRecordRowMapper(false), values);
    }

    /**
     * Months are numbered from January 1970 = 0. For 2020 the range is 12 * 50 = 600 up to
     * 611.
     */
    public static FutureTask<List<HandRecord>> getHandsByYear(FilterSet filters, int year) {
        String where = RingGameFilterUtil.getRingGameText(filters);

        Object[] values = RingGameFilterUtil.getRingGameValues(filters);

        TimePeriod timePeriod = TimePeriod.MONTH;
        // Both bounds are inclusive (>= and <=), so the year 1970 covers months 0 to 11.
        int startRange = 12 * (year - 1970);
        int endRange = startRange + 11;

        String query = "SELECT casinoid, isplaymoney, gameid, gameTypeId, positionid, downcards, board, startTime, takeInCents, takeInBigBlinds, allInStreetId, equityPercentage, equityValueDiffInCents, star, rakePaid, -1 as tournamentId, isRunItTwice FROM ringgameherohand f WHERE " +
                where +
                " AND " + timePeriod.getDatabaseColumn() + ">=? " +
                " AND " + timePeriod.getDatabaseColumn() + "<=? " +
                " ORDER BY startTime DESC ";


        // The start and end of the range bind the >= and <= placeholders in that order, after the
        // filter values.
        values = Arrays.copyOf(values, values.length + 2);
        values[values.length - 2] = startRange;
        values[values.length - 1] = endRange;

        return getQueryRunner().queryListAsync("findHandsByYear", query, new HandRecordRowMapper(false), values);
    }


    /**
     * Totals per weekday. The summary table is used when allFiltersSupported allows it, and the
     * hands-seen column differs between the two tables.
     */
    public static FutureTask<List<DateSummaryRow>> getHandsByWeekDay(FilterSet filters) {
        String where = RingGameFilterUtil.getRingGameText(filters);
        Object[] values = RingGameFilterUtil.getRingGameValues(filters);

        // When the summary table is chosen, getStatColumn also switches the hands-seen column to
        // match it.
        boolean useSummaryTable = allFiltersSupported(filters);

        String table = useSummaryTable ? "ringgameherosummary" : "ringgameherohand";

        String query = "select weekdayid, sum(" + getStatColumn(HandPlayerFact.TIMES_SEEN, useSummaryTable) + ") as handsPlayed, sum(TAKEINCENTS) as takeincents, sum(TAKEINBIGBLINDS) as takeinbigblinds from " + table + " f where " + where + " GROUP BY weekdayid  ORDER BY weekdayid";
        return getQueryRunner().queryListAsync("findHandsByWeekDayData", query, (resultSet, index) -> {
            int weekday = resultSet.getInt("weekdayid");
            // The loop moves forward to the next Monday, or stays on today if today is a Monday.
            // weekdayid 1 then maps to that Monday and 7 to the Sunday after it; if today is
            // Thursday, weekdayid 3 becomes next week's Wednesday.
            DateTime today = new DateTime();

            // advance to the next Monday
            while (today.getDayOfWeek() != DateTimeConstants.MONDAY) {
                today = today.plusDays(1);
            }

            DateTime targetDate = today.plusDays(weekday - 1);

            SimpleDate result = new SimpleDate(targetDate.toLocalDate());

            long handsPlayed = resultSet.getLong("handsPlayed");
            long takeInCents = resultSet.getLong("takeincents");
            // Integer division truncates toward zero: 2550 cents over 30 hands gives 255000 / 30 =
            // 8500 cents per 100 hands.
            long totalCentsPer100Hands = takeInCents * 100 / handsPlayed;
            // takeinbigblinds is read as a long, so any fraction in the summed value is dropped
            // before the per-100 figure is worked out.
            long takeInBigBlinds = resultSet.getLong("takeinbigblinds");
            long totalBigBlindsPer100Hands = takeInBigBlinds * 100 / handsPlayed;

            return new DateSummaryRow(result, handsPlayed, takeInCents, totalCentsPer100Hands, takeInBigBlinds, totalBigBlindsPer100Hands);

        }, values);
    }

    /**
     * The summary table holds the fact in its own column, while the per-hand table reads it
     * through the fact's bit-field column; summing either one gives the number of hands.
     */
    private static String getStatColumn(HandPlayerFact fact, boolean useSummaryTable) {
        return useSummaryTable ? fact.getDatabaseColumn() : fact.toBitFieldDatabaseColumn();
    }

    /**
     * Always reads the per-hand table; rows are keyed by the hour number rather than by a date.
     */
    public static FutureTask<List<DateSummaryRow>> getHandsByHour(FilterSet filters) {
        String where = RingGameFilterUtil.getRingGameText(filters);
        Object[] values = RingGameFilterUtil.getRingGameValues(filters);

        String query = "SELECT hourid, sum(" + getStatColumn(HandPlayerFact.TIMES_SEEN, false) + ") as handsPlayed, sum(TAKEINCENTS) AS takeincents, sum(TAKEINBIGBLINDS) AS takeinbigblinds FROM ringgameherohand f WHERE " + where + " GROUP BY hourid  ORDER BY hourid";
        return getQueryRunner().queryListAsync("findHandsByHourData", query, (resultSet, index) -> {
            int hour = resultSet.getInt("hourid");
            long hands = resultSet.getLong("handsPlayed");
            long takeInCents = resultSet.getLong("takeincents");
            long centsPer100Hands = takeInCents * 100 / hands;

            long takeInBigBlinds = resultSet.getLong("takeinbigblinds");
            long bigBlindsPer100Hands = takeInBigBlinds * 100 / hands;

            return new DateSummaryRow(hour, hands, takeInCents, centsPer100Hands, takeInBigBlinds, bigBlindsPer100Hands);
        }, values);
    }

    /**
     * columnName is used in SELECT, GROUP BY and ORDER BY, and again to read the row, so each row
     * is one period bucket.
     */
    public static FutureTask<List<DateSummaryRow>> getHandsPlayedByDate(FilterSet filters, TimePeriod timePeriod) {
        Object[] values = RingGameFilterUtil.getRingGameValues(filters);

        String columnName = timePeriod.getDatabaseColumn();

        boolean useSummaryTable = allFiltersSupported(filters);
        String table = useSummaryTable ? "ringgameherosummary" : "ringgameherohand";

        String where = RingGameFilterUtil.getRingGameText(filters);
        String query = "select " + columnName + ", sum(" + getStatColumn(HandPlayerFact.TIMES_SEEN, useSummaryTable) + ") as handsPlayed, sum(takeincents) as takeincents, sum(takeinbigblinds) as takeinbigblinds from " + table + " f where " + where + " GROUP BY " + columnName + "  ORDER BY " + columnName;
        return getQueryRunner().queryListAsync("findHandsByDateData", query, (resultSet, index) -> {
            int value = resultSet.getInt(columnName);

            // The period knows how to turn its bucket number back into a date, so month and other
            // buckets all come out as SimpleDate values.
            DateTime dateTime = timePeriod.toDateTime(value);
            SimpleDate date = new SimpleDate(dateTime.toLocalDate());

            long handsPlayed = resultSet.getLong("handsPlayed");
            long takeInCents = resultSet.getLong("takeincents");
            long centsPer100Hands = takeInCents * 100 / handsPlayed;

            long takeInBigBlinds = resultSet.getLong("takeinbigblinds");
            long bigBlindsPer100Hands = takeInBigBlinds * 100 / handsPlayed;

            return new DateSummaryRow(date, handsPlayed, takeInCents, centsPer100Hands, takeInBigBlinds, bigBlindsPer100Hands);
        }, values);
    }


    /**
     * One row per ring game hero hand, oldest first: the take in cents and whether the showdown
     * bit is set.
     */
    public static FutureTask<List<LongFlag>> getRingGameBankrollData(FilterSet filters) {
        String where = RingGameFilterUtil.getRingGameText(filters);
        Object[] values = RingGameFilterUtil.getRingGameValues(filters);

        String query = "select takeincents, " + HandPlayerFact.WENT_TO_SHOWDOWN.toBitFieldDatabaseColumn() + "=true from RingGameHeroHand f  where " + where + " order by starttime";
        return getQueryRunner().queryListAsync("getRingGameBankrollData", query, new LongFlagRowMapper(), values);
    }

    /**
     * Same as getRingGameBankrollData but with the take in big blinds, read by a double mapper.
     */
    public static FutureTask<List<DoubleFlag>> getRingGameBankrollDataInBigBlinds(FilterSet filters) {
        String where = RingGameFilterUtil.getRingGameText(filters);
        Object[] values = RingGameFilterUtil.getRingGameValues(filters);

        String query = "select takeInBigBlinds, " + HandPlayerFact.WENT_TO_SHOWDOWN.toBitFieldDatabaseColumn() + "=true from RingGameHeroHand f  where " + where + " order by starttime";
        return getQueryRunner().queryListAsync("getRingGameBankrollDataInBigBlinds", query, new DoubleFlagRowMapper(), values);
    }


    /**
     * Unlike the other readers, this gets its WHERE text and parameters from the FilterSet itself.
     * It joins StakeLevel to add each hand's big blind amount.
     */
    public static FutureTask<List<TimeSpanCount>> getTakeByHand(FilterSet filters, TableType tableType) {
        boolean tournament = tableType == TableType.TOURNAMENTS;

        String where = filters.toSqlFor(tableType);
        Object[] values = filters.paramsFor(tableType).toArray(new Object[0]);

        String query = "select takeincents, equityValueDiffInCents, bigblindamount from " + (tournament ? "TournamentHeroHand" : "RingGameHeroHand") + " f  join StakeLevel sl on f.stakelevelid = sl.stakelevelid  where " + where + " order by starttime";
        return getQueryRunner().queryListAsync("getTakeByHand", query, new TotalsRowMapper(), values);
    }


    /**
     * Returns -1 for the id -1 and 0 otherwise.
     */
    public static Integer deleteHand(final int gameid) {
        final int id2BeDeleted = gameid;
        if (id2BeDeleted == -1) {
            Log.warning("Unable to delete a hand; not found in database");
            return -1;
        }

        // The game number is saved before the deletes because getGameNumber looks it up in the
        // hand table, and Hand is one of the tables deleted below. A file error is only logged,
        // and the deletion goes on.
        try {
            saveDeletedHandNumber(gameid);
        } catch (IOException e) {
            Log.error("Cannot insert deleted hands game number to file: " + e.getMessage() + ", skipping this id." );
        }

        List<String> tableNames = ImmutableList.of("RingGamePlayerHand", "RingGameHeroHand", "HandHistoryText", "Hand");

        for (String tableName : tableNames) {
            String query = "delete from " + tableName + " where gameid=?";
            Object[] values = new Object[] {  id2BeDeleted};
            getQueryRunner().executeUpdate(query, values);
        }

        return 0;
    }

    /**
     * Rewrites the whole deleted-hands file with the new game number added. A negative lookup
     * result or an already-listed number leaves both the file and the dirty flag untouched.
     */
    public static void saveDeletedHandNumber(int gameid) throws IOException {
        // Passing false leaves the dirty flag as it is, since this load is only used to merge in
        // the new number.
        Map<Long, Boolean> deleted = loadDeletedHandNumbers(false);
        long gameNum = getGameNumber(gameid);
        if (gameNum < 0) {
            Log.error("Cannot find game number for hand id: " + gameid + ", skipping saving this deleted hand game number.");
            return;
        }

        if (deleted.containsKey(gameNum)) {
            Log.info("Already deleted hand with game number: " + gameNum);
            return;
        }

        deleted.put(gameNum, true);

        // The file is a comma-separated list written in the map's key order, not the order of
        // deletion: adding 300 to {100, 200} can write "100,200,300" in any order.
        StringBuilder numbers = new StringBuilder();
        for (long number : deleted.keySet()) {
             numbers.append(number);
             numbers.append(",");
        }

        String numbersText = numbers.toString();
        // The map holds at least the number just added, so the builder always ends with a comma
        // that can be cut off.
        numbersText = numbersText.substring(0, numbersText.length() - 1); // remove the last ,

        BufferedWriter writer = new BufferedWriter(new FileWriter(AppConstants.deletedHandsFile));
        writer.write(numbersText);
        writer.flush();
        writer.close();

        deletedHandsDirty = true;
    }

    /**
     * Returns the deleted game numbers as the keys of a map whose values are all true. A missing
     * file gives an empty map and leaves the flag unchanged, because it returns before the reset.
     */
    public static Map<Long, Boolean> loadDeletedHandNumbers(boolean resetDirty) throws IOException {
        Map<Long, Boolean> result = new ConcurrentHashMap<Long, Boolean>();

        File file = AppConstants.deletedHandsFile;
        if (!file.exists()) {
            return result;
        }

        String content = FileSizes.readFully(new FileInputStream(file));
        if (StringUtils.isNotBlank(content)) {
            // Each comma-separated token is trimmed and parsed on its own, so "12, x,34" yields 12
            // and 34 and logs one parse error for "x".
            List<String> lines = Arrays.asList(content.split(","));
            Collections.sort(lines);
            for (String line : lines) {
                try {
                    result.put(Long.parseLong(line.trim()), true);
                } catch(Exception e){
                    Log.error("Cannot parse deleted hands game number: " + e.getMessage() +", skipping this hand number: " + line);
                }
            }
        }

        if (resetDirty) {
            deletedHandsDirty = false;
        }

        return result;
    }

    /**
     * Caches each found game number under "deleted_hand_" plus the gameid, so later calls skip the
     * database; -1 is returned and nothing is cached when no hand row matches.
     */
    public static long getGameNumber(int gameid) {
        Cache cache = Services.getInstance().getCache();
        String key = "deleted_hand_" + gameid;
        if (cache.asMap().containsKey(key)) {
            return (Long)cache.asMap().get(key);
        }

        List<Long> rows = getQueryRunner().queryForList("SELECT distinct gamenumber FROM hand WHERE gameId=?", new ObjectRowMapper(), gameid);
        if (!rows.isEmpty()) {
            cache.put(key, rows.get(0));
            return rows.get(0);
        }

        return -1;
    }

    public static RingGameHandVO findPlayerHandCorrection(PokerNetwork pokerNetwork, long gameNumber, String playerName) {
        RingGameHandVO handVO = null;
        if (findGameId(pokerNetwork.getId(), gameNumber) >= 0) {
        }

        return handVO;
    }

    /**
     * Writes a corrected take for one player in a ring game hand. It first updates the fact
     * tables, then replaces that player's correction row. A player id of 0 from the lookup means
     * the player is unknown, and nothing is written.
     */
    public static void correctRingGameHand(RingGameHandVO gameHandVO) {
        Player player = gameHandVO.getPlayer();
        int playerId = PlayerQueries.findPlayerId(player.getPokerNetwork(), player.getName());
        if (playerId == 0) {
            Log.warning("Unable to find player id for player: " + player.getName()
                    + " from poker network: " + player.getPokerNetwork()
                    + ", skipping this ring games hand correction: " + gameHandVO);
            return;
        }

        updateCorrectedHand(gameHandVO, playerId);

        long takeInCents = gameHandVO.getTakeInCentsCorrected();
        // The whole corrected take goes to the showdown column or to the non-showdown column,
        // never split: 1250 cents at showdown gives 1250 and 0.
        long showdownTakeInCents = gameHandVO.isShowdown() ? takeInCents : 0;
        long nonShowdownTakeInCents = gameHandVO.isShowdown() ? 0 : takeInCents;
        long rakePaidCents = gameHandVO.getRakePaidCorrected();
        gameHandVO.getGameId();
        // takeInCents divided by 100 and rounded half-up to two places, so 1250 gives 12.5 and
        // -333 gives -3.33.
        double takeInBigBlinds = new BigDecimal(takeInCents)
                .divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();

        Object[] params0 = {gameHandVO.getGameId(), gameHandVO.getPlayer().getPokerNetwork().getId(),
                playerId};

        Object[] params1 = {gameHandVO.getGameId(), gameHandVO.getPlayer().getPokerNetwork().getId(),
                playerId, gameHandVO.getGameNumber(), player.getName(), takeInCents, showdownTakeInCents, nonShowdownTakeInCents,
                takeInBigBlinds, rakePaidCents, gameHandVO.getDescription(), true};

        // Deleting on (gameId, casinoId, playerId) before inserting keeps at most one correction
        // row per player and hand. The values in params1 follow the column order of the INSERT,
        // ending with processed = true.
        getQueryRunner().executeUpdate("DELETE FROM RingGamePlayerHandCorrection WHERE gameId=? AND casinoId =? AND playerId=?", params0);
        getQueryRunner().executeUpdate("INSERT INTO RingGamePlayerHandCorrection ("
                + "    gameId, casinoId, playerId, gameNumber, playerName, "
                + "    takeInCents, showdownTakeInCents, nonShowdownTakeInCents, "
                + "    takeInBigBlinds, rakePaid, description, processed"
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", params1);
    }

    /**
     * Player rows are always updated; the hero tables are added only when the corrected player is
     * a hero, and each table gets the same values.
     */
    private static void updateCorrectedHand(final RingGameHandVO gameHandVO, final int playerId) {
        boolean isCorrectedHandHero = PlayerQueries.isHero(playerId);

        List<String> tableNames = Lists.newArrayList("RingGamePlayerHand", "RingGamePlayerHudSummary");
        if (isCorrectedHandHero) {
            tableNames.addAll(ImmutableList.of("RingGameHeroHand", "RingGameHeroSummary"));
        }

        for (String tableName : tableNames) {
            String query = "UPDATE " + tableName + " "
                    + "SET takeInCents = ?, showdowntakeInCents = ?, nonshowdowntakeInCents = ?, takeInBigBlinds = ?, rakePaid = ? "
                    + "WHERE gameid = ? AND playerid = ?";

            long takeInCents = gameHandVO.getTakeInCentsCorrected();
            long takeInCentsShowdown = gameHandVO.isShowdown() ? takeInCents : 0;
            long takeInCentsNonShowdown = gameHandVO.isShowdown() ? 0 : takeInCents;

            long rakePaidCorrected = gameHandVO.getRakePaidCorrected();

            long gameId = gameHandVO.getGameId();
            gameHandVO.getPlayer();


            double takeInBigBlinds = new BigDecimal(takeInCents)
                    .divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();

            Object[] values = new Object[] { takeInCents, takeInCentsShowdown, takeInCentsNonShowdown, takeInBigBlinds, rakePaidCorrected, gameId, playerId };
            getQueryRunner().executeUpdate(query, values);
        }
    }
}
