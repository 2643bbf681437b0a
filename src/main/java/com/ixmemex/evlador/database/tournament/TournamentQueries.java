package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.chart.TournamentFinishes;
import com.ixmemex.evlador.database.StatsRecord;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.TournamentFormat;
import com.ixmemex.evlador.model.BuyIn;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.GameDate;
import com.ixmemex.evlador.model.SummaryRecord;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.model.TournamentRow;
import com.ixmemex.evlador.model.tournaments.Snapshot;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.model.tournaments.TournamentKey;
import com.ixmemex.evlador.model.tournaments.TournamentPeriodStats;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.model.tournaments.TournamentTypeKey;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.sharkscope.SharkScopeCoverage;
import com.ixmemex.evlador.sharkscope.SharkScopeSyncStatus;
import com.ixmemex.evlador.util.DateFormatter2;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Interval;

/**
 * Queries on the stored tournaments (the Tournament table, alias f in filter clauses). All run on
 * the database thread.
 */
public final class TournamentQueries {

    private static final String TOURNAMENT_COLUMNS = "tournamentid, buyIn, casinoid, description, entries, gametypeid, "
            + "playerId, playerName, heroRanking, heroWinnings, heroBountiesWon, heroTotalWon, startTime, endTime, "
            + "tableSize, tournamentNumber, isplaymoney, iszoompoker, fpp, hands, prizePool, kindOverride, "
            + "sharkScopeFormatFlagsPacked";

    private TournamentQueries() {
    }

    /** The filter as a condition on the Tournament table. */
    public static String whereClause(FilterSet filterSet) {
        return filterSet.toSqlFor(TableType.TOURNAMENTS);
    }

    /** The values for the placeholders of {@link #whereClause(FilterSet)}, in order. */
    public static Object[] whereParameters(FilterSet filterSet) {
        return filterSet.paramsFor(TableType.TOURNAMENTS).toArray(new Object[0]);
    }

    /** The distinct numbers of entries of the stored tournaments; sizes of 0 or 1 are left out. */
    public static List<TournamentSize> sizesNeedingRefresh() {
        return getDatabase().queryForList(
                "SELECT DISTINCT entries FROM Tournament WHERE entries > 1 ORDER BY entries",
                (rs, i) -> TournamentSize.of(rs.getInt(1)));
    }

    /** {hero ranking, entries} of the tournament; {0, 0} when it is not stored. */
    public static int[] getEntriesRange(int tournamentId) {
        final List<int[]> found = getDatabase().queryForList(
                "SELECT heroRanking, entries FROM Tournament WHERE tournamentid = ?",
                (rs, i) -> new int[]{rs.getInt(1), rs.getInt(2)}, tournamentId);
        return found.isEmpty() ? new int[]{0, 0} : found.get(0);
    }

    /** The tournament with this number at the network, or null when none or several are stored. */
    public static Tournament findTournament(String tournamentNumber, PokerNetwork network) {
        final List<Tournament> found = queryTournaments("tournamentNumber = ? AND casinoid = ?",
                tournamentNumber, network.getId());
        return found.size() == 1 ? found.get(0) : null;
    }

    public static Tournament findByNumber(String tournamentNumber, PokerNetwork network) {
        return findTournament(tournamentNumber, network);
    }

    public static Tournament findTournamentByNumber(String tournamentNumber, PokerNetwork network) {
        return findTournament(tournamentNumber, network);
    }

    /** The stored tournament with this id, or null. */
    public static Tournament findTournament(int tournamentId) {
        return findById(tournamentId);
    }

    public static Tournament findById(long tournamentId) {
        final List<Tournament> found = queryTournaments("tournamentid = ?", tournamentId);
        return found.isEmpty() ? null : found.get(0);
    }

    public static boolean exists(int tournamentId) {
        return getDatabase().queryForInt("SELECT COUNT(*) FROM Tournament WHERE tournamentid = ?", tournamentId) > 0;
    }

    /** The player name the hero used most often in the tournaments of the network, or null. */
    public static String heroNameForNetwork(PokerNetwork network) {
        final List<String> names = getDatabase().queryForList(
                "SELECT playerName FROM Tournament WHERE casinoid = ? AND playerName IS NOT NULL"
                        + " GROUP BY playerName ORDER BY COUNT(*) DESC FETCH FIRST 1 ROWS ONLY",
                (rs, i) -> rs.getString(1), network.getId());
        return names.isEmpty() ? null : names.get(0);
    }

    public static int countTournaments() {
        return getDatabase().queryForInt("SELECT COUNT(*) FROM Tournament");
    }

    /** The number of stored tournament hands of the hero, as Tools → Database summary shows them. */
    public static int countAll() {
        return countHands();
    }

    public static int countByChipType(ChipType chipType) {
        return getDatabase().queryForInt("SELECT COUNT(*) FROM TournamentHeroHand WHERE isplaymoney = ?",
                chipType == ChipType.PLAY_MONEY);
    }

    /** The number of stored tournament hands of the hero. */
    public static int countHands() {
        return getDatabase().queryForInt("SELECT COUNT(*) FROM TournamentHeroHand");
    }

    public static boolean hasPlayMoneyTournaments() {
        return getDatabase().queryForInt("SELECT COUNT(*) FROM Tournament WHERE isplaymoney = ?", true) > 0;
    }

    /**
     * The totals of the filtered tournaments: the hero's net take in cents, the number played, the
     * return on the buy-ins, the smallest and largest single take, and the sum of the buy-ins. The
     * task runs when the caller puts it on the database queue.
     */
    public static FutureTask<Snapshot> fetchSummary(FilterSet filterSet) {
        final String sql = "SELECT COUNT(*), SUM(heroTotalWon - buyin), MIN(heroTotalWon - buyin),"
                + " MAX(heroTotalWon - buyin), SUM(buyin) FROM Tournament f WHERE " + whereClause(filterSet);
        final Object[] parameters = whereParameters(filterSet);
        return new FutureTask<>(() -> getDatabase().queryForMappedObject(sql, (rs, i) -> {
            final long take = rs.getLong(2);
            final long buyIns = rs.getLong(5);
            return new Snapshot<Void>(null, take, rs.getLong(1), buyIns == 0 ? 0.0 : (double) take / buyIns,
                    rs.getLong(3), rs.getLong(4), buyIns);
        }, parameters));
    }

    /**
     * The filtered tournaments' count, take, take in buy-ins, buy-ins, number in the money and number
     * with a result, in the order of StatsRecord's fields.
     */
    public static FutureTask<StatsRecord> summarize(FilterSet filterSet) {
        final String sql = "SELECT COUNT(tournamentid), SUM(heroTotalWon - buyin),"
                + " SUM(CASE WHEN buyin = 0 OR buyin IS NULL THEN 0 ELSE (heroTotalWon - buyin) / CAST(buyin AS DOUBLE) END),"
                + " COALESCE(SUM(buyin), 0), SUM(CASE WHEN heroTotalWon > 0 THEN 1 ELSE 0 END),"
                + " SUM(CASE WHEN heroRanking IS NOT NULL THEN 1 ELSE 0 END) FROM Tournament f WHERE " + whereClause(filterSet);
        return new FutureTask<>(() -> getDatabase().queryForMappedObject(sql, (rs, i) -> new StatsRecord<>(null,
                rs.getLong(1), rs.getLong(2), rs.getDouble(3), rs.getLong(4), rs.getLong(5), rs.getLong(6)),
                whereParameters(filterSet)));
    }

    /** The snapshot of the filtered tournaments; the same totals as {@link #fetchSummary}. */
    public static FutureTask<Snapshot> loadSnapshot(FilterSet filterSet) {
        return fetchSummary(filterSet);
    }

    public static FutureTask<Snapshot> snapshot(FilterSet filterSet) {
        return fetchSummary(filterSet);
    }

    // =========================================
    // Tournament lists and groupings
    // =========================================

    /** The filtered tournaments, the latest first. */
    @SuppressWarnings("unchecked")
    public static FutureTask<List<Tournament>> findTournaments(FilterSet filterSet) {
        return getDatabase().queryListAsync("findTournaments", "SELECT " + TOURNAMENT_COLUMNS + " FROM Tournament f WHERE "
                + whereClause(filterSet) + " ORDER BY startTime DESC", new TournamentRowMapper(), whereParameters(filterSet));
    }

    public static FutureTask<List<Tournament>> tournaments(FilterSet filterSet) {
        return findTournaments(filterSet);
    }

    public static FutureTask<List<Tournament>> forFilter(FilterSet filterSet) {
        return findTournaments(filterSet);
    }

    private static final String GROUP_TOTALS = "COUNT(tournamentid) AS tournamentsPlayed, SUM(hands) AS handsPlayed,"
            + " COALESCE(SUM(buyin), 0) AS buyinInCents, SUM(heroTotalWon) AS heroTotalWon,"
            + " SUM(CASE WHEN heroTotalWon > 0 THEN 1 ELSE 0 END) AS inTheMoneyCount";

    private static FutureTask<List<SummaryRecord>> groupBy(String name, FilterSet filterSet, String column,
                                                           java.util.function.IntFunction<Comparable> key) {
        final String sql = "SELECT " + column + ", " + GROUP_TOTALS + " FROM Tournament f WHERE " + whereClause(filterSet)
                + " GROUP BY " + column + " ORDER BY " + column;
        return getDatabase().queryListAsync(name, sql, (rs, i) -> new SummaryRecord(key.apply(rs.getInt(column)),
                rs.getLong("tournamentsPlayed"), rs.getLong("handsPlayed"), rs.getLong("buyinInCents"),
                rs.getLong("heroTotalWon"), rs.getLong("inTheMoneyCount")), whereParameters(filterSet));
    }

    /** Totals per period of the time period's column, keyed by the period's first day. */
    public static FutureTask<List<SummaryRecord>> findByPeriod(FilterSet filterSet, TimePeriod period) {
        return groupBy("findByPeriod", filterSet, period.getDatabaseColumn(),
                value -> new GameDate(period.toDateTime(value).toLocalDate()));
    }

    /** Totals per weekday (1 = Monday), keyed by that weekday's date in the coming week. */
    public static FutureTask<List<SummaryRecord>> findByWeekday(FilterSet filterSet) {
        return groupBy("findByWeekday", filterSet, "weekdayid", weekday -> {
            DateTime monday = new DateTime();
            while (monday.getDayOfWeek() != DateTimeConstants.MONDAY) {
                monday = monday.plusDays(1);
            }
            return new GameDate(monday.plusDays(weekday - 1).toLocalDate());
        });
    }

    /** Totals per hour of the start, keyed by the hour. */
    public static FutureTask<List<SummaryRecord>> findByHour(FilterSet filterSet) {
        return groupBy("findByHour", filterSet, "hourid", hour -> hour);
    }

    public static FutureTask<List<SummaryRecord>> byPeriod(FilterSet filterSet, TimePeriod period) {
        return findByPeriod(filterSet, period);
    }

    public static FutureTask<List<SummaryRecord>> byWeekday(FilterSet filterSet) {
        return findByWeekday(filterSet);
    }

    public static FutureTask<List<SummaryRecord>> byHour(FilterSet filterSet) {
        return findByHour(filterSet);
    }

    /** Totals per tournament type: buy-in and number of entries. */
    public static FutureTask<List<TournamentRow>> findTournamentsByType(FilterSet filterSet) {
        final String sql = "SELECT buyin, entries, " + GROUP_TOTALS + " FROM Tournament f WHERE " + whereClause(filterSet)
                + " GROUP BY buyin, entries ORDER BY buyin, entries";
        return getDatabase().queryListAsync("findTournamentsByType", sql, (rs, i) -> {
            Integer buyIn = rs.getInt("buyin");
            if (rs.wasNull()) {
                buyIn = null;
            }
            Integer entries = rs.getInt("entries");
            if (rs.wasNull()) {
                entries = null;
            }
            return new TournamentRow(new TournamentTypeKey(BuyIn.of(buyIn), TournamentSize.of(entries)),
                    rs.getLong("tournamentsPlayed"), rs.getLong("handsPlayed"), rs.getLong("buyinInCents"),
                    rs.getLong("heroTotalWon"), rs.getLong("inTheMoneyCount"));
        }, whereParameters(filterSet));
    }

    public static FutureTask<List<TournamentRow>> byType(FilterSet filterSet) {
        return findTournamentsByType(filterSet);
    }

    /**
     * How many tournaments finished at each point of a 0 to 100 scale where 100 is first place;
     * tournaments without a ranking or with one entry are left out.
     */
    public static FutureTask<List<TournamentFinishes.Result>> queryFinishes(FilterSet filterSet) {
        final String sql = "SELECT ranking, COUNT(*) FROM (SELECT (entries - heroRanking) * 100 / (entries - 1) AS ranking"
                + " FROM Tournament f WHERE " + whereClause(filterSet) + " AND entries > 1 AND heroRanking > 0) t"
                + " GROUP BY ranking ORDER BY ranking";
        return getDatabase().queryListAsync("queryFinishes", sql,
                (rs, i) -> new TournamentFinishes.Result(rs.getInt(1), rs.getInt(2)), whereParameters(filterSet));
    }

    public static FutureTask<List<TournamentFinishes.Result>> finishPositions(FilterSet filterSet) {
        return queryFinishes(filterSet);
    }

    /** The hero's take of each filtered tournament, in the order they were played. */
    public static FutureTask<List<Integer>> createTournamentWinningsTask(FilterSet filterSet) {
        return getDatabase().queryListAsync("createTournamentWinningsTask", "SELECT heroTotalWon - buyin FROM Tournament f WHERE "
                + whereClause(filterSet) + " ORDER BY startTime", (rs, i) -> rs.getInt(1), whereParameters(filterSet));
    }

    /** The days of the first and last filtered tournament; a zero-length interval now when there are none. */
    public static Interval findPlayedInterval(FilterSet filterSet) {
        return getDatabase().queryForMappedObject("SELECT MIN(dayid), MAX(dayid) FROM Tournament f WHERE " + whereClause(filterSet),
                (rs, i) -> {
                    final int first = rs.getInt(1);
                    final int last = rs.getInt(2);
                    if (first == 0 && last == 0) {
                        return new Interval(DateTime.now(), DateTime.now());
                    }
                    return new Interval(DateFormatter2.fromDayId(first), DateFormatter2.fromDayId(last));
                }, whereParameters(filterSet));
    }

    /** The hero's net take and the number of tournaments per period of the chart domain. */
    public static FutureTask<List<TournamentPeriodStats>> queryResultsByDate(FilterSet filterSet, ChartDomain domain) {
        final String field = domain.getGroupingField();
        final String sql = "SELECT " + field + ", COUNT(tournamentid) AS tournamentsPlayed,"
                + " SUM(heroWinnings + heroBountiesWon) - COALESCE(SUM(buyin), 0) AS takeInCents"
                + " FROM Tournament f WHERE " + whereClause(filterSet) + " GROUP BY " + field + " ORDER BY " + field;
        return getDatabase().queryListAsync("queryResultsByDate", sql, (rs, i) -> new TournamentPeriodStats(
                domain.fromIdToPeriod(rs.getInt(field)), rs.getLong("takeInCents"), rs.getLong("tournamentsPlayed")),
                whereParameters(filterSet));
    }

    public static FutureTask<List<TournamentPeriodStats>> queryBankrollByDate(FilterSet filterSet, ChartDomain domain) {
        return queryResultsByDate(filterSet, domain);
    }

    // =========================================
    // Edits
    // =========================================

    /**
     * Stores the edited results of a tournament: the hero's winnings, bounties, total, ranking, the
     * entries, buy-in, description and times. The buy-in is copied to the hand and summary rows.
     */
    public static void saveTournament(Tournament tournament) {
        final long tournamentId = tournament.getTournamentId();
        final Integer buyIn = tournament.getTableSize();
        final String description = StringUtils.left(tournament.getName(), 100);
        final int heroWinnings = tournament.getEntrants();
        final int heroBounties = tournament.getRebuys();
        final DateTime start = tournament.getStart();
        final DateTime end = tournament.getEnd();
        getDatabase().executeUpdate("UPDATE Tournament SET heroWinnings = ?, heroBountiesWon = ?, heroTotalWon = ?, heroRanking = ?,"
                        + " entries = ?, buyin = ?, description = ?, starttime = ?, endtime = ?, dayid = ?, weekid = ?, monthid = ?,"
                        + " weekdayid = ?, hourid = ? WHERE tournamentid = ?",
                heroWinnings, heroBounties, heroWinnings + heroBounties, tournament.getStartingChips(), tournament.getBuyInCents(),
                buyIn == null ? 0 : buyIn, description, new Timestamp(start.getMillis()), new Timestamp(end.getMillis()),
                DateFormatter2.toDayId(start), DateFormatter2.weekId(start), DateFormatter2.monthId(start),
                DateFormatter2.weekdayId(start), start.getHourOfDay(), tournamentId);
        for (String table : new String[]{"TournamentPlayerHand", "TournamentHeroHand", "TournamentHeroSummary"}) {
            getDatabase().executeUpdate("UPDATE " + table + " SET buyin = ? WHERE tournamentid = ?", buyIn == null ? 0 : buyIn, tournamentId);
        }
    }

    public static void insert(Tournament tournament) {
        saveTournament(tournament);
    }

    /** The summary text of the tournament with this number at the network, or null. */
    public static String findSummary(String tournamentNumber, PokerNetwork network) {
        final List<String> texts = getDatabase().queryForList("SELECT t.text FROM Tournament v JOIN TournamentSummaryText t"
                + " ON v.tournamentid = t.tournamentid WHERE v.tournamentNumber = ? AND v.casinoid = ?",
                (rs, i) -> rs.getString(1), tournamentNumber, network.getId());
        return texts.size() == 1 ? texts.get(0) : null;
    }

    // =========================================
    // SharkScope Sync
    // =========================================

    /** The networks SharkScope holds no tournament results for. */
    private static final String UNSYNCABLE_NETWORKS = "1, 4, 8, 14, 15, 16";

    private static final String SYNCABLE = "isplaymoney = FALSE AND tournamentNumber NOT LIKE '%-%' AND casinoid NOT IN ("
            + UNSYNCABLE_NETWORKS + ")";

    /** Puts the tournaments not found at the last sync back to be synced. */
    public static void prepareSync() {
        getDatabase().executeUpdate("UPDATE Tournament SET sharkScopeSyncStatus = ? WHERE sharkScopeSyncStatus = ?",
                SharkScopeSyncStatus.NOT_SYNCED.ordinal(), SharkScopeSyncStatus.NOT_FOUND_IN_SHARKSCOPE_DATABASE.ordinal());
    }

    /**
     * At most 100 real-money tournaments still to sync whose next attempt is due, that started more
     * than 3 minutes ago; grouped by network, the latest first.
     */
    public static List<TournamentKey> findTournamentsToSync() {
        final long now = System.currentTimeMillis();
        return getDatabase().queryForList("SELECT tournamentid, casinoid, tournamentNumber FROM Tournament WHERE " + SYNCABLE
                        + " AND sharkScopeSyncStatus = ? AND starttime < ? AND sharkScopeSyncNextAttemptTime < ?"
                        + " ORDER BY casinoid, starttime DESC FETCH FIRST 100 ROWS ONLY",
                (rs, i) -> new TournamentKey(rs.getInt("casinoid"), rs.getString("tournamentNumber"), rs.getInt("tournamentid")),
                SharkScopeSyncStatus.NOT_SYNCED.ordinal(), new Timestamp(now - 3 * 60_000L), new Timestamp(now));
    }

    /** The status is stored by its ordinal. */
    public static void setSyncStatus(int tournamentId, SharkScopeSyncStatus status) {
        getDatabase().executeUpdate("UPDATE Tournament SET sharkScopeSyncStatus = ? WHERE tournamentid = ?", status.ordinal(), tournamentId);
    }

    /**
     * Records a sync attempt with its outcome; the next attempt waits 10 minutes after the first,
     * then an hour, a day, a week, and after that in practice never.
     */
    public static void updateSyncStatus(int tournamentId, SharkScopeSyncStatus status) {
        final int attempts = getDatabase().queryForInt("SELECT sharkScopeSyncAttemptCount FROM Tournament WHERE tournamentid = ?", tournamentId);
        final DateTime now = DateTime.now();
        final DateTime next = attempts == 0 ? now.plusMinutes(10) : attempts == 1 ? now.plusHours(1)
                : attempts == 2 ? now.plusDays(1) : attempts == 3 ? now.plusWeeks(1) : now.plusYears(100);
        getDatabase().executeUpdate("UPDATE Tournament SET sharkScopeSyncStatus = ?, sharkScopeSyncAttemptCount = ?,"
                + " sharkScopeSyncNextAttemptTime = ? WHERE tournamentid = ?", status.ordinal(), attempts + 1,
                new Timestamp(next.getMillis()), tournamentId);
    }

    /** Marks the tournament as reported to SharkScope as missing. */
    public static void markSynced(int tournamentId) {
        getDatabase().executeUpdate("UPDATE Tournament SET sharkScopeReportedMissing = TRUE WHERE tournamentid = ?", tournamentId);
    }

    /** Stores the formats SharkScope gives the tournament, packed, on the tournament and its hands. */
    public static void saveFormats(int tournamentId, Map<TournamentFormat, Boolean> formats) {
        int packed = 0;
        for (Map.Entry<TournamentFormat, Boolean> format : formats.entrySet()) {
            if (format.getValue()) {
                packed |= format.getKey().getFieldMask();
            }
        }
        for (String table : new String[]{"Tournament", "TournamentHeroHand", "TournamentPlayerHand"}) {
            getDatabase().executeUpdate("UPDATE " + table + " SET sharkScopeFormatFlagsPacked = ? WHERE tournamentid = ?", packed, tournamentId);
        }
    }

    /** The stored tournaments counted per network, sync status and whether SharkScope can sync them. */
    public static FutureTask<List<SharkScopeCoverage.Count>> pendingTournaments() {
        return getDatabase().queryListAsync("pendingTournaments", "SELECT casinoid, sharkScopeSyncStatus, syncable, COUNT(*) FROM"
                        + " (SELECT casinoid, sharkScopeSyncStatus, CASE WHEN " + SYNCABLE + " THEN 1 ELSE 0 END AS syncable FROM Tournament) t"
                        + " GROUP BY casinoid, sharkScopeSyncStatus, syncable",
                (rs, i) -> new SharkScopeCoverage.Count(rs.getInt(1), SharkScopeSyncStatus.values()[rs.getInt(2)], rs.getInt(3) == 1, rs.getInt(4)));
    }

    /** The networks of the stored tournaments by id. */
    public static Map<Integer, PokerNetwork> networks() {
        final Map<Integer, PokerNetwork> networks = new TreeMap<>();
        for (Integer id : getDatabase().queryForList("SELECT DISTINCT casinoid FROM Tournament", (rs, i) -> rs.getInt(1))) {
            networks.put(id, PokerNetwork.findById(id));
        }
        return networks;
    }

    @SuppressWarnings("unchecked")
    private static List<Tournament> queryTournaments(String condition, Object... parameters) {
        return getDatabase().queryForList("SELECT " + TOURNAMENT_COLUMNS + " FROM Tournament WHERE " + condition,
                new TournamentRowMapper(), parameters);
    }

    private static JdbcTemplate getDatabase() {
        return Services.getInstance().getDatabase().getJdbcTemplate();
    }
}
