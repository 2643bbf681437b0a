/*
 * Runs the SQL reads and writes for the Tournament table and the tables keyed by its tournamentid.
 * Most reads take a FilterSet, append filterClause after "where", and bind filterArguments for the
 * same set, so the clause text and the bound values come from one FilterSet. Grouped and summary
 * reads return a FutureTask from queryListAsync or queryObjectAsync, while lookups, counts and
 * updates run at once. For SharkScope syncing, findTournamentsToSync selects rows by sync status
 * and next attempt time, and recordSyncAttempt moves that time forward using the nextAttemptTime
 * schedule. updateTournament rewrites the day, week, month, weekday and hour ids that the grouping
 * queries and getDateRange read.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.TournamentFormat;
import com.ixmemex.evlador.gui.TimePeriod;
import com.ixmemex.evlador.model.BuyInStatistics;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.PeriodStatistics;
import com.ixmemex.evlador.sharkscope.SharkScopeSyncStatus;
import com.ixmemex.evlador.util.DateFormatter2;
import com.google.common.collect.ImmutableList;
import com.evlador.db.ObjectRowMapper;
import com.evlador.database.RowMapper;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang3.StringUtils;
import org.jfree.data.time.RegularTimePeriod;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Interval;

/**
 * Has only static methods. Each one gets its runner from getQueryRunner, which is not declared
 * here and so comes from BaseQueries or a supertype.
 */
public class TournamentQueries extends BaseQueries {

    /**
     * Selects the same column list as findById and findByTournamentNumber, and all three map rows
     * with TournamentRowMapper. A column added to one of them should be added to the others too.
     */
    public static FutureTask<List<TournamentRecord>> findTournaments(FilterSet set) {
        // Built from the same set as filterClause below, so the values line up with the clause's
        // placeholders in order.
        Object args[] = filterArguments(set);
        final String sql = "SELECT tournamentid, buyIn, casinoid, description, entries, gametypeid, playerid, playername, heroRanking, heroWinnings, heroBountiesWon, heroTotalWon, startTime, endTime, tableSize, tournamentNumber, isplaymoney, iszoompoker, fpp, hands from Tournament f where " + filterClause(set);
        return getQueryRunner().queryListAsync("findTournamentData", sql, new TournamentRowMapper(), args);
    }

    /**
     * The period's database column is pasted into the SQL three times: as the selected column, the
     * GROUP BY key and the ORDER BY key. The mapper then reads it back by that same name, so each
     * result row stands for one period, in ascending id order.
     */
    public static FutureTask<List<PeriodStatistics>> groupByTimePeriod(FilterSet set, final TimePeriod period) {
        Object args[] = filterArguments(set);
        final String field = period.getDatabaseColumn();

        // Per tournament, takeInBuyins is (heroTotalWon - buyin) / buyin as a double, and it is 0
        // when buyin is 0 or null so there is no division by zero. For example, buyin 1000 and
        // heroTotalWon 3000 give 2.0. ifnull makes buyinInCents 0 when no row in the group has a
        // buy-in.
        String sql = "select \n" +
                field + ",\n" +
                "  count(tournamentid) as tournamentsPlayed,\n" +
                "  sum(hands) as handsPlayed,\n" +
                "  sum(heroTotalWon) as heroTotalWon,\n" +
                "  sum(CASEWHEN(buyin=0 or buyin is null, 0, (heroTotalWon-buyin)/cast(buyin as double))) as takeInBuyins, \n" +
                "  ifnull(sum(buyin), 0) as buyinInCents, \n" +
                "  sum(casewhen(heroTotalWon>0, 1, 0)) as inTheMoneyCount, \n" +
                "  sum(casewhen(heroranking is not null, 1, 0)) as tournamentsWithResultsCount \n" +
                " from Tournament f " +
                " where " + filterClause(set) +
                " GROUP BY " + field +
                "  ORDER BY " + field;
        // Each row becomes a PeriodStatistics whose label is the date that TimePeriod.toDateTime
        // gives for the grouped id.
        return getQueryRunner().queryListAsync("groupTournamentsByPeriod", sql, (resultSet, i) -> {
            // getInt returns 0 for SQL NULL, so a group of rows with no id in this column is
            // passed to toDateTime as 0.
            DateTime dateTime = period.toDateTime(resultSet.getInt(field));
            SimpleDate label = new SimpleDate(dateTime.toLocalDate());
            long tournamentsPlayed = resultSet.getLong("tournamentsPlayed");
            long handsPlayed = resultSet.getLong("handsPlayed");
            long buyInCents = resultSet.getLong("buyinInCents");
            long heroTotalWon = resultSet.getLong("heroTotalWon");
            long inTheMoneyCount = resultSet.getLong("inTheMoneyCount");
            return new PeriodStatistics(label, tournamentsPlayed, handsPlayed, buyInCents, heroTotalWon, inTheMoneyCount);
        }, args);
    }

    /**
     * Weekday ids are turned into a real date in the current or next week that falls on that
     * weekday, so each row gets a date label like the one groupByTimePeriod uses.
     */
    public static FutureTask<List<PeriodStatistics>> groupByWeekday(FilterSet set) {
        Object args[] = filterArguments(set);
        final String sql = "SELECT weekdayid,\n" +
                "  count(tournamentid) AS tournamentsPlayed,\n" +
                "  sum(hands) AS handsPlayed,\n" +
                "  sum(heroTotalWon) AS heroTotalWon,\n" +
                "  sum(CASEWHEN(buyin=0 OR buyin IS null, 0, (heroTotalWon-buyin)/cast(buyin AS DOUBLE))) AS takeInBuyins, \n" +
                "  ifnull(sum(buyin), 0) AS buyinInCents, \n" +
                "  sum(casewhen(heroTotalWon>0, 1, 0)) AS inTheMoneyCount, \n" +
                "  sum(casewhen(heroranking IS NOT null, 1, 0)) AS tournamentsWithResultsCount \n" +
                " from Tournament f " +
                " where " + filterClause(set) +
                " GROUP BY weekdayid " +
                " ORDER BY weekdayid";
        return getQueryRunner().queryListAsync("findTournamentData4", sql, (resultSet, i) -> {
            int weekdayDbValue = resultSet.getInt("weekdayid");
            // find the next Monday, then offset it by the weekday id
            DateTime tmp = new DateTime();
            // The loop runs at most six times. When today is already Monday, tmp stays today.
            while (tmp.getDayOfWeek() != DateTimeConstants.MONDAY) {
                tmp = tmp.plusDays(1);
            }
            // Weekday id 1 maps to that Monday. For example, id 3 gives Monday plus 2 days, a
            // Wednesday.
            DateTime dateTime = tmp.plusDays(weekdayDbValue - 1);

            SimpleDate label = new SimpleDate(dateTime.toLocalDate());
            long tournamentsPlayed = resultSet.getLong("tournamentsPlayed");
            long handsPlayed = resultSet.getLong("handsPlayed");
            long buyInCents = resultSet.getLong("buyinInCents");
            long heroTotalWon = resultSet.getLong("heroTotalWon");
            long inTheMoneyCount = resultSet.getLong("inTheMoneyCount");
            return new PeriodStatistics(label, tournamentsPlayed, handsPlayed, buyInCents, heroTotalWon, inTheMoneyCount);
        }, args);
    }

    /**
     * Hour groups are labelled with the bare hourid rather than a date, using the int form of the
     * PeriodStatistics constructor. updateTournament stores hourid as the start time's hour of
     * day, from 0 to 23.
     */
    public static FutureTask<List<PeriodStatistics>> groupByHour(FilterSet set) {
        Object args[] = filterArguments(set);
        final String sql = "SELECT hourid,\n" +
                "  count(tournamentid) AS tournamentsPlayed,\n" +
                "  sum(hands) AS handsPlayed,\n" +
                "  sum(heroTotalWon) AS heroTotalWon,\n" +
                "  sum(CASEWHEN(buyin=0 OR buyin IS null, 0, (heroTotalWon-buyin)/cast(buyin AS DOUBLE))) AS takeInBuyins, \n" +
                "  ifnull(sum(buyin), 0) AS buyinInCents, \n" +
                "  sum(casewhen(heroTotalWon>0, 1, 0)) AS inTheMoneyCount, \n" +
                "  sum(casewhen(heroranking IS NOT null, 1, 0)) AS tournamentsWithResultsCount \n" +
                " from Tournament f " +
                " where " + filterClause(set) +
                " GROUP BY hourid " +
                " ORDER BY hourid";
        return getQueryRunner().queryListAsync("findTournamentData5", sql, (resultSet, i) -> {
            int hourIndex = resultSet.getInt("hourid");
            long tournamentsPlayed = resultSet.getLong("tournamentsPlayed");
            long handsPlayed = resultSet.getLong("handsPlayed");
            long buyInCents = resultSet.getLong("buyinInCents");
            long heroTotalWon = resultSet.getLong("heroTotalWon");
            long inTheMoneyCount = resultSet.getLong("inTheMoneyCount");
            return new PeriodStatistics(hourIndex, tournamentsPlayed, handsPlayed, buyInCents, heroTotalWon, inTheMoneyCount);
        }, args);
    }

    /**
     * Aggregates every filtered tournament into a single row. takeInCents sums heroTotalWon -
     * buyIn, and rows where either value is null give a null difference, which SUM skips.
     */
    public static FutureTask<StatsRecord> summarize(FilterSet set) {
        final String clause = filterClause(set);
        final Object args[] = filterArguments(set);
        String sql = "SELECT count(tournamentid) AS tournamentsPlayed," +
                "sum(heroTotalWon-buyIn) AS takeInCents," +
                "sum(CASEWHEN(buyin=0 OR buyin IS null, 0, (HeroTotalWon-buyin)/cast(buyin AS DOUBLE))) AS takeInBuyins, " +
                "ifnull(sum(buyin), 0) AS buyinInCents," +
                "sum(casewhen(heroTotalWon>0, 1, 0)) AS inTheMoneyCount, " +
                "sum(casewhen(heroranking IS NOT null, 1, 0)) AS tournamentsWithResultsCount " +
                "FROM Tournament f " +
                "WHERE " + clause;
        // When no row matches, the sums come back as NULL, and getLong and getDouble read them as
        // 0. The counts are 0 anyway.
        final RowMapper<StatsRecord> rowMapper = (resultSet, i) -> {
            long takeInCents = resultSet.getLong("takeInCents");
            long tournamentsPlayed = resultSet.getLong("tournamentsPlayed");
            double takeInBuyins = resultSet.getDouble("takeInBuyins");
            long buyInCents = resultSet.getLong("buyinInCents");
            long inTheMoneyCount = resultSet.getLong("inTheMoneyCount");
            long tournamentsWithResultsCount = resultSet.getLong("tournamentsWithResultsCount");
            return new StatsRecord<>(null, tournamentsPlayed, takeInCents, takeInBuyins, buyInCents, inTheMoneyCount, tournamentsWithResultsCount);
        };
        // queryObjectAsync is used because an aggregate without GROUP BY always yields exactly one
        // row.
        return getQueryRunner().queryObjectAsync(sql, rowMapper, args);
    }

    /**
     * Delegates to TournamentFilterUtil. Callers place the result right after "where" and pass
     * filterArguments for the same FilterSet as the query's parameters.
     */
    public static String filterClause(FilterSet filter) {
        return TournamentFilterUtil.describeTournamentFilter(filter);
    }

    /**
     * Must be called with the same FilterSet as filterClause, or the bound values will not match
     * the clause.
     */
    public static Object[] filterArguments(FilterSet filter) {
        return TournamentFilterUtil.toTournamentArray(filter);
    }

    /**
     * Returns pairs of a 0 to 100 finishing bucket and the number of tournaments in it, in
     * ascending bucket order. Tournaments without a buy-in are also dropped.
     */
    public static FutureTask<List<com.ixmemex.evlador.util.Pair<Integer, Integer>>> getFinishesDistribution(FilterSet set) {
        Object args[] = filterArguments(set);
        // Maps finishing place to a 0 to 100 scale where 100 is first place: with 11 entries, rank
        // 1 gives (11-1)*100/10 = 100 and rank 11 gives 0. The division is on integers, so ranks
        // group into whole percentages. Rows with fewer than 2 entries or with null entries or rank
        // are left out, so the divisor is never zero and no ranking is null.
        String sql =
                "SELECT  ((entries-heroranking)*100/(entries-1)) AS ranking,  count(*) AS count " +
                        " from Tournament f " +
                        " where " + filterClause(set) +
                        " AND BUYIN IS NOT NULL" +
                        " AND entries > 1 AND heroranking IS NOT NULL" +
                        " GROUP BY ranking" +
                        " ORDER BY ranking";
        // The first value of the pair is the percentage bucket from the SQL above, and the second
        // is its count.
        RowMapper<com.ixmemex.evlador.util.Pair<Integer, Integer>> rowMapper = (row, i) -> com.ixmemex.evlador.util.Pair.of(row.getInt("ranking"), row.getInt("count"));
        return getQueryRunner().queryListAsync("getTournamentFinishesDistribution", sql, rowMapper, args);
    }

    /**
     * Runs synchronously. The id is bound as a parameter and the row is mapped by
     * TournamentRowMapper.
     */
    public static TournamentRecord findById(final long tournamentId) {
        return (TournamentRecord) getQueryRunner().queryForMappedObject("SELECT " +
                        "tournamentid, buyIn, casinoid, description, entries, gametypeid, " +
                        "playerId, playerName, " +
                        "heroRanking, heroWinnings, heroBountiesWon, heroTotalWon, startTime, endTime, tableSize, " +
                        "tournamentNumber, isplaymoney, iszoompoker, fpp, hands " +
                        "FROM Tournament WHERE tournamentid = ?", new TournamentRowMapper(),
                tournamentId);
    }

    /**
     * Looks a tournament up by both its number and the network's id. It returns null when no row
     * matches and also when several do.
     */
    public static TournamentRecord findByTournamentNumber(String tournamentNumber, PokerNetwork pokerNetwork) {
        List<TournamentRecord> found = getQueryRunner().queryForList("SELECT " +
                        "tournamentid, buyIn, casinoid, description, entries, gametypeid, " +
                        "playerId, playerName, " +
                        "heroRanking, heroWinnings, heroBountiesWon, heroTotalWon, startTime, endTime, tableSize, " +
                        "tournamentNumber, isplaymoney, iszoompoker, fpp, hands " +
                        "FROM Tournament WHERE tournamentNumber=? AND casinoid=?", new TournamentRowMapper(),
                tournamentNumber, pokerNetwork.getId());
        // A result is returned only when exactly one row matches, so a duplicated number on the
        // same network gives null rather than an arbitrary row.
        if (found.size() == 1) {
            return found.get(0);
        } else {
            return null;
        }
    }

    /**
     * Groups the network's tournaments by player name and keeps the name with the most rows. It
     * returns null when the network has no tournaments. count(playername) counts no nulls, so a
     * null-name group ranks with count 0.
     */
    public static String findMostFrequentPlayerName(PokerNetwork pokerNetwork) {
        String sql = "SELECT playername, count(playername) as count " +
                " FROM tournament" +
                " WHERE casinoid=?" +
                " GROUP BY playername" +
                " ORDER BY count DESC" +
                " LIMIT 1";
        // Only the name column is read; the count only drives the ordering.
        RowMapper<String> mapper = (resultSet, i) -> resultSet.getString("playername");
        List<String> list = getQueryRunner().queryForList(sql, mapper, pokerNetwork.getId());
        // The null check covers a runner that returns null instead of an empty list.
        if (list == null || list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Joins to TOURNAMENTSUMMARYTEXT on tournamentid and returns the text only when exactly one
     * row comes back; otherwise it returns null.
     */
    public static String findSummaryText(String tournamentNumber, PokerNetwork pokerNetwork) {
        List found = getQueryRunner().queryForList("SELECT t.TEXT FROM Tournament v JOIN TOURNAMENTSUMMARYTEXT t ON v.TOURNAMENTID = t.TOURNAMENTID WHERE tournamentNumber=? AND casinoid=?", new ObjectRowMapper(),
                tournamentNumber, pokerNetwork.getId());
        if (found.size() == 1) {
            return (String) found.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns -1 when no tournament, or more than one, has this number on the network. Callers can
     * test for -1 instead of null.
     */
    public static long findIdByTournamentNumber(String tournamentNumber, PokerNetwork pokerNetwork) {
        List ids = getQueryRunner().queryForList("SELECT tournamentid FROM TOURNAMENT WHERE tournamentNumber=? AND casinoid=?", new ObjectRowMapper(),
                tournamentNumber, pokerNetwork.getId());
        if (ids.size() == 1) {
            return (Integer) ids.get(0);
        } else {
            return -1;
        }
    }

    /**
     * Gives one take per tournament (heroTotalWon - buyIn), in start-time order, read by column
     * position 1.
     */
    public static FutureTask<List<Integer>> getTakeByTournament(FilterSet set) {
        final Object args[] = filterArguments(set);
        String sql = "select (heroTotalWon-buyIn) as take " +
                " from Tournament f " +
                " where  " + filterClause(set) +
                " order by startTime";
        return getQueryRunner().queryListAsync("getTakeByTournament", sql, (row, i) -> row.getInt(1), args);
    }


    /**
     * Not filtered by a FilterSet: it lists every tournament size above 1 found anywhere in the
     * table, ascending and without duplicates.
     */
    public static List<TournamentSize> findDistinctEntries() {
        RowMapper<TournamentSize> mapper = (row, i) -> TournamentSize.of(row.getInt("entries"));
        return getQueryRunner().queryForList("SELECT DISTINCT entries " +
                "FROM tournament " +
                "WHERE entries IS NOT NULL AND entries > 1 " +
                "ORDER BY entries", mapper);
    }

    /**
     * Gives one statistics row per distinct (buyin, entries) pair among the filtered tournaments,
     * ordered by buy-in and then entries. Rows with a null buy-in or null entries form their own
     * groups.
     */
    public static FutureTask<List<BuyInStatistics>> groupByBuyInAndEntries(FilterSet set) {
        Object args[] = filterArguments(set);
        String sql = "select buyin, entries, " +
                "  count(tournamentid) as tournamentsPlayed,\n" +
                "  sum(hands) as handsPlayed,\n" +
                "  sum(heroTotalWon) as heroTotalWon,\n" +
                "  sum(CASEWHEN(buyin=0 or buyin is null, 0, (heroTotalWon-buyin)/cast(buyin as double))) as takeInBuyins, \n" +
                "  ifnull(sum(buyin), 0) as buyinInCents, \n" +
                "  sum(casewhen(heroTotalWon>0, 1, 0)) as inTheMoneyCount, \n" +
                "  sum(casewhen(heroranking is not null, 1, 0)) as tournamentsWithResultsCount \n" +
                "FROM Tournament f " +
                "WHERE " + filterClause(set) +
                " GROUP BY buyin, entries " +
                " ORDER BY buyin, entries";
        return getQueryRunner().queryListAsync("findTournamentData6", sql, (resultSet, i) -> {
            Integer entries = resultSet.getInt("entries");
            // getInt returns 0 for SQL NULL, so wasNull is what tells a null entries group apart
            // from one with 0 entries.
            if (resultSet.wasNull()) {
                entries = null;
            }
            Integer buyIn = resultSet.getInt("buyIn");
            // The same wasNull check for buy-in. It must come straight after its own getInt,
            // because wasNull reports only the last column read.
            if (resultSet.wasNull()) {
                buyIn = null;
            }
            // The label may hold a null buy-in or size, taken from the wasNull checks above.
            BuyInEntries label = new BuyInEntries(BuyIn.of(buyIn), TournamentSize.of(entries));
            long tournamentsPlayed = resultSet.getLong("tournamentsPlayed");
            long handsPlayed = resultSet.getLong("handsPlayed");
            long buyInCents = resultSet.getLong("buyinInCents");
            long heroTotalWon = resultSet.getLong("heroTotalWon");
            long inTheMoneyCount = resultSet.getLong("inTheMoneyCount");
            return new BuyInStatistics(label, tournamentsPlayed, handsPlayed, buyInCents, heroTotalWon, inTheMoneyCount);
        }, args);
    }

    /**
     * Picks at most 100 real-money tournaments that have sync status 0, a number with no hyphen, a
     * start more than three minutes ago, a network not in the excluded ids, and a next attempt
     * time already passed. They are ordered by network, then newest first. A null next attempt
     * time fails the < NOW() test, so such rows are not picked.
     */
    public static List<PendingTournament> findTournamentsToSync() {
        String sql = "SELECT TOP 100 tournamentid, casinoid, tournamentNumber FROM tournament " +
                "WHERE isplaymoney=FALSE " +
                "  AND sharkScopeSyncStatus = 0 " +
                "  AND tournamentnumber NOT LIKE '%-%' " +
                "  AND starttime < DATEADD('MINUTE', -3, NOW()) " +
                "  AND casinoid <> 1 " +
                "  AND casinoid <> 4 " +
                "  AND casinoid <> 8 " +
                "  AND casinoid <> 14 " +
                "  AND casinoid <> 15 " +
                "  AND casinoid <> 16 " +
                "  AND sharkScopeSyncNextAttemptTime < NOW()" +
                " ORDER BY casinoid, starttime DESC";
        // Maps only the three columns a sync job needs to find the tournament again: network id,
        // tournament number and row id.
        RowMapper<PendingTournament> mapper = (resultSet, i) -> {
            int casinoId = resultSet.getInt("casinoid");
            int tournamentId = resultSet.getInt("tournamentId");
            String tournamentNumber = resultSet.getString("tournamentNumber");
            return new PendingTournament(casinoId, tournamentNumber, tournamentId);
        };
        return getQueryRunner().queryForList(sql, mapper);
    }

    public static int countTournaments() {
        return getQueryRunner().queryForInt("SELECT count(*) FROM Tournament");
    }

    /**
     * Puts every row with stored status 2 back to 0, so findTournamentsToSync can pick it again
     * once its next attempt time has passed.
     */
    public static void resetSharkScopeSyncStatus() {
        getQueryRunner().executeUpdate("UPDATE Tournament SET sharkScopeSyncStatus=0 WHERE sharkScopeSyncStatus=2");
    }

    /**
     * Stores the enum's ordinal, so the stored numbers depend on the order of the
     * SharkScopeSyncStatus constants.
     */
    public static void setSharkScopeSyncStatus(int tournamentId, SharkScopeSyncStatus status) {
        getQueryRunner().executeUpdate("UPDATE Tournament SET sharkScopeSyncStatus=? WHERE tournamentid=?",
                status.ordinal(), tournamentId);
    }

    /**
     * Reads the current attempt count and stores the count plus one. The next attempt time is
     * chosen from the old count, so the first recorded attempt (count 0) sets the next try 10
     * minutes ahead and leaves the count at 1.
     */
    public static void recordSyncAttempt(int tournamentId, SharkScopeSyncStatus status) {
        String sql = "SELECT sharkScopeSyncAttemptCount from Tournament where tournamentid=?";
        int attemptCount = getQueryRunner().queryForInt(sql, tournamentId);
        int newAttemptCount = attemptCount + 1;
        DateTime nextAttemptTime = nextAttemptTime(attemptCount);
        Timestamp nextAttemptTimestamp = new Timestamp(nextAttemptTime.getMillis());
        getQueryRunner().executeUpdate("UPDATE Tournament " +
                        "SET sharkScopeSyncStatus=?, sharkScopeSyncAttemptCount=?, sharkScopeSyncNextAttemptTime=? " +
                        "WHERE tournamentid=?",
                status.ordinal(), newAttemptCount, nextAttemptTimestamp, tournamentId);
    }

    /**
     * Backoff schedule keyed on how many attempts came before: 0 gives 10 minutes, 1 gives one
     * hour, 2 gives one day and 3 gives one week. Any higher count, negatives included, gives 100
     * years, which keeps the row out of findTournamentsToSync.
     */
    private static DateTime nextAttemptTime(int attemptCount) {
        DateTime nextAttemptTime;
        if (attemptCount == 0) {
            nextAttemptTime = DateTime.now().plusMinutes(10);
        } else if (attemptCount == 1) {
            nextAttemptTime = DateTime.now().plusHours(1);
        } else if (attemptCount == 2) {
            nextAttemptTime = DateTime.now().plusDays(1);
        } else if (attemptCount == 3) {
            nextAttemptTime = DateTime.now().plusWeeks(1);
        } else {
            nextAttemptTime = DateTime.now().plusYears(100);
        }
        return nextAttemptTime;
    }

    public static int countHeroHands() {
        return getQueryRunner().queryForInt("SELECT count(*) FROM TournamentHeroHand");
    }

    /**
     * Binds a boolean that is true only for PLAY_MONEY, so every other chip type counts the
     * real-money hands.
     */
    public static int countHeroHandsByChipType(ChipType chipType) {
        return getQueryRunner().queryForInt("SELECT count(*) FROM TournamentHeroHand WHERE isplaymoney=?",
                chipType == ChipType.PLAY_MONEY);
    }

    /**
     * Packs the formats mapped to true into one int by OR-ing their field masks. Formats mapped to
     * false add nothing, and an empty map stores 0. For example, true formats with masks 1 and 4
     * store 5.
     */
    public static void setFormatFlags(int tournamentId, Map<TournamentFormat, Boolean> formatFlags) {
        int formatFlagsPacked = 0;
        for (TournamentFormat format : formatFlags.keySet()) {
            // A null value in the map throws NullPointerException when it is unboxed here.
            boolean mask = formatFlags.get(format);
            if (mask) {
                formatFlagsPacked |= format.getFieldMask();
            }
        }
        // The same packed value goes to Tournament, TournamentHeroHand and TournamentPlayerHand,
        // so filters on any of the three tables see the same flags.
        getQueryRunner().executeUpdate("UPDATE Tournament SET sharkscopeformatflagspacked = ? WHERE tournamentid=?", formatFlagsPacked, tournamentId);
        getQueryRunner().executeUpdate("UPDATE TournamentHeroHand SET sharkscopeformatflagspacked = ? WHERE tournamentid=?", formatFlagsPacked, tournamentId);
        getQueryRunner().executeUpdate("UPDATE TournamentPlayerHand SET sharkscopeformatflagspacked = ? WHERE tournamentid=?", formatFlagsPacked, tournamentId);
    }

    public static void markReportedMissing(int tournamentId) {
        getQueryRunner().executeUpdate("UPDATE Tournament SET sharkScopeReportedMissing=TRUE WHERE tournamentid=?", tournamentId);
    }

    /**
     * Returns true only when the runner reads the flag as the integer 1.
     */
    public static boolean isReportedMissing(int tournamentId) {
        return getQueryRunner().queryForInt("SELECT sharkScopeReportedMissing FROM Tournament WHERE tournamentid=?", tournamentId) == 1;
    }

    /**
     * Returns {heroranking, entries}. Null columns read as 0 through getInt. If the query throws,
     * the error is logged and the {0, 0} default is returned instead.
     */
    public static int[] getRankingAndEntries(int tournamentId) {
        String sql = "SELECT heroranking, entries FROM Tournament WHERE tournamentid=" + tournamentId;
        int[] result = {0, 0};
        try {
            result = getQueryRunner().queryForMappedObject(sql, (row, i) -> {
                int ranking = row.getInt("heroranking");
                int entries = row.getInt("entries");
                return new int[]{ranking, entries};
            });
        } catch (Exception e) {
            Log.error("Cannot get ranking and entries for tournament id: " + tournamentId + ", error:" + e.getMessage());
        }
        return result;
    }

    /**
     * Writes the record's fields back to its Tournament row. heroTotalWon is recomputed as
     * winnings plus bounties, and the time-bucket ids are derived again from the start time. The
     * buy-in is then copied into three dependent tables.
     */
    public static void updateTournament(TournamentRecord tournament) {
        long tournamentId = tournament.getId();
        int buyIn = tournament.getBuyIn();
        String description = StringUtils.left(tournament.getDescription(), 100);  // we cap the tournament descriptions at 100 characters
        int heroWinnings = tournament.getHeroWinnings();
        int heroBounties = tournament.getHeroBounties();
        // The stored total is always the sum of the two parts, whatever total the record itself
        // might carry.
        int heroTotalWon = heroWinnings + heroBounties;
        int heroRanking = tournament.getHeroRanking();
        int numEntries = tournament.getEntries();

        DateTime startJodaDateTime = tournament.getStartTime();
        // Start and end times must be non-null, because getMillis is called on both.
        Timestamp startTime = new Timestamp(startJodaDateTime.getMillis());
        DateTime endJodaDateTime = tournament.getEndTime();
        Timestamp endTime = new Timestamp(endJodaDateTime.getMillis());
        // These ids are what groupByTimePeriod, groupByWeekday, groupByHour and getDateRange group
        // or range on, so a changed start time moves the tournament between buckets.
        int dayId = DateFormatter2.toDayId(startJodaDateTime);
        int weekId = DateFormatter2.weekId(startJodaDateTime);
        int monthId = DateFormatter2.monthId(startJodaDateTime);
        int hourOfDay = startJodaDateTime.getHourOfDay();
        int weekdayId = DateFormatter2.weekdayId(startJodaDateTime);

        getQueryRunner().executeUpdate("UPDATE tournament " +
                        "SET heroWinnings=?, heroBountiesWon=?, heroTotalWon=?, heroRanking=?, entries=?, buyIn=?, description=?, " +
                        "starttime=?, endtime=?, dayid=?, weekid=?, monthid=?, weekdayid=?, hourid=? "+
                        "WHERE tournamentid=?",
                heroWinnings, heroBounties, heroTotalWon, heroRanking, numEntries, buyIn, description,
                startTime, endTime, dayId, weekId, monthId, weekdayId, hourOfDay, tournamentId);
        // Keeps the buy-in on per-hand and summary rows equal to the tournament's, so filtering by
        // buy-in on those tables agrees with the Tournament table.
        getQueryRunner().executeUpdate("UPDATE TournamentPlayerHand SET buyin=? WHERE tournamentid=?", buyIn, tournamentId);
        getQueryRunner().executeUpdate("UPDATE TournamentHeroHand SET buyin=? WHERE tournamentid=?", buyIn, tournamentId);
        getQueryRunner().executeUpdate("UPDATE TournamentHeroSummary SET buyin=? WHERE tournamentid=?", buyIn, tournamentId);
    }

    /**
     * Returns the span from the earliest to the latest dayid among the filtered tournaments.
     */
    public static Interval getDateRange(FilterSet filter) {
        Object args[] = filterArguments(filter);
        String sql = "select min(dayid) as first, max(dayid) as last " +
                " from tournament f" +
                " where " + filterClause(filter);

        return getQueryRunner().queryForMappedObject(sql, (row, i) -> {
            int first = row.getInt("first");
            int last = row.getInt("last");
            // With no matching rows, min and max are NULL and read as 0, which gives an interval
            // of zero length at the current time.
            if (first == 0 && last == 0) {
                return new Interval(DateTime.now(), DateTime.now());
            } else {
                DateTime firstTime = DateFormatter2.fromDayId(first);
                DateTime lastTime = DateFormatter2.fromDayId(last);
                return new Interval(firstTime, lastTime);
            }
        }, args);
    }

    /**
     * Lists the network and number of each tournament flagged by markReportedMissing, highest
     * tournamentid first.
     */
    public static FutureTask<List<com.ixmemex.evlador.util.Pair<PokerNetwork, String>>> findReportedMissing() {
        String sql = "select casinoid, tournamentNumber " +
                "from Tournament " +
                "where SHARKSCOPEREPORTEDMISSING = true " +
                "order by tournamentid desc";
        return getQueryRunner().queryListAsync("findTournamentsReportedMissing", sql, (row, i) -> {
            // The stored network id is turned back into a PokerNetwork through findById.
            PokerNetwork network = PokerNetwork.findById(row.getInt("casinoid"));
            String tournamentNumber = row.getString("tournamentNumber");
            return new com.ixmemex.evlador.util.Pair<>(network, tournamentNumber);
        });
    }

    /**
     * Groups filtered tournaments by the chart domain's column and maps each id to a chart period.
     * Only the count and the net take are read per group.
     */
    public static FutureTask<List<TournamentPeriodSummary>> groupByChartDomain(FilterSet set, ChartDomain domain) {
        Object args[] = filterArguments(set);
        final String clause = filterClause(set);
        final String field = domain.getGroupingField();

        // Winnings plus bounties are cast to BIGINT before they are summed, so the total is added
        // in 64 bits. The buy-in sum is treated as 0 when it is null.
        String sql = "select " + field + ", "+
                " count(tournamentid) as tournamentsPlayed, " +
                " sum(cast((HEROWINNINGS + HEROBOUNTIESWON) as BIGINT)) - ifnull(sum(buyin), 0) as takeincents,"+
                "   ifnull(sum(buyin), 0) as buyinInCents" +
                " from tournament f " +
                " where " + clause +
                " GROUP BY " + field+
                "  ORDER BY " + field;
        return getQueryRunner().queryListAsync("findTournamentData", sql, (row, i) -> {
            // The chart domain turns the grouped id back into the RegularTimePeriod it stands for.
            RegularTimePeriod period = domain.fromIdToPeriod(row.getInt(field));
            final long tournamentsPlayed = row.getLong("tournamentsPlayed");
            final long takeInCents = row.getLong("takeInCents");
            return new TournamentPeriodSummary(
                    period, takeInCents, tournamentsPlayed);
        }, args);
    }

    public static boolean hasPlayMoneyTournaments() {
        // The inner TOP 1 keeps at most one row, so the outer count is 0 or 1 and the comparison
        // gives a boolean.
        String sql = "SELECT count(*)>0 FROM   (SELECT TOP 1 * FROM tournament WHERE ISPLAYMONEY=TRUE)";
        return (Boolean) getQueryRunner().queryForMappedObject(sql, new ObjectRowMapper());
    }

    public static Integer deleteTournament(final long tournamentId) {
        // The tournament's hands and their texts go first, while TournamentHeroHand still names their game ids.
        getQueryRunner().executeUpdate("delete from HandHistoryText where gameid in (select gameid from tournamentherohand where tournamentid=?)", tournamentId);
        {
            String sql = "delete from hand where gameid in (select gameid from tournamentherohand where tournamentid=?)";
            Object[] args = {tournamentId};
            getQueryRunner().executeUpdate(sql, args);
        }

        // Tournament comes last, so its row is removed only after every table keyed on its id has
        // been cleared.
        List<String> deleteTables = ImmutableList.of(
                "TOURNAMENTHEROHAND",
                "TOURNAMENTBOUNTYWON",
                "TOURNAMENTHEROSUMMARY",
                "TOURNAMENTPLAYERHAND",
                "TOURNAMENTSUMMARYTEXT",
                "Tournament");
        for (String deleteTable : deleteTables) {
            // The table name comes only from the fixed list above; the id is bound as a parameter.
            String sql = "delete from " + deleteTable + " where tournamentId=?";
            Object[] args = {tournamentId};
            getQueryRunner().executeUpdate(sql, args);
        }

        // Always returns 0, not the number of rows deleted.
        return 0;
    }

}
