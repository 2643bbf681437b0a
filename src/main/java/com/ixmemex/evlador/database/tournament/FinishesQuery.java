/*
 * Serves the tournament screens and services, mostly by wrapping a tournament filter in an
 * otherwise empty FilterSet and passing it to TournamentQueries. Lookups, counts and edits run at
 * once on the caller's thread, while the filtered lists and totals come back as FutureTasks that
 * have not run. Several of those tasks run an inner TournamentQueries task inside their own body
 * and turn its rows into view records, so only the outer task needs queuing. The rest runs short
 * SQL against the Tournament tables directly.
 */
package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.chart.TournamentFinishes;
import com.ixmemex.evlador.database.DatabaseOptimizer;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.filter.TournamentFormat;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.PokerSession;
import com.ixmemex.evlador.model.SessionRecord;
import com.ixmemex.evlador.model.SummaryRecord;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.model.TournamentRow;
import com.ixmemex.evlador.model.tournaments.Snapshot;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.model.tournaments.TournamentChartPoint;
import com.ixmemex.evlador.model.tournaments.TournamentGroup;
import com.ixmemex.evlador.model.tournaments.TournamentPeriodStats;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.model.tournaments.TournamentStatistics;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.sharkscope.SharkScopeSyncStatus;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.model.PokerNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;

import org.joda.time.Interval;

/**
 * The stored tournaments as the tournament services and screens read and edit them: the lists,
 * totals and groupings of the tournaments a tournament filter selects, the finishes chart, the
 * SharkScope sync marks and deletion. Runs on the database thread, except compactDatabase.
 */
public final class FinishesQuery {

    private FinishesQuery() {
    }

    /**
     * A fresh empty FilterSet each time, so no criterion carries over between calls.
     */
    private static FilterSet filterSet(TournamentFilter filter) {
        return FilterSet.empty().withCriterion(filter);
    }

    /**
     * Looked up on every call instead of kept, so each use goes through Services.
     */
    private static JdbcTemplate getDatabase() {
        return Services.getInstance().getDatabase().getJdbcTemplate();
    }

    // =========================================
    // Single tournaments
    // =========================================

    public static Tournament findTournament(String tournamentNumber, PokerNetwork network) {
        return TournamentQueries.findTournament(tournamentNumber, network);
    }

    public static Tournament getTournament(long tournamentId) {
        return TournamentQueries.findById(tournamentId);
    }

    public static void updateTournament(Tournament tournament) {
        // Goes through the same save path as saveTournament.
        TournamentQueries.saveTournament(tournament);
    }

    public static void saveTournament(Tournament tournament) {
        TournamentQueries.saveTournament(tournament);
    }

    public static boolean hasTournament(int tournamentId) {
        return TournamentQueries.exists(tournamentId);
    }

    /** The id of the tournament with this number at the network; -1 when there is none or several. */
    public static long getPlayerId(String tournamentNumber, PokerNetwork network) {
        final List<Integer> ids = getDatabase().queryForList("SELECT tournamentid FROM Tournament WHERE tournamentNumber = ? AND casinoid = ?",
                (rs, i) -> rs.getInt(1), tournamentNumber, network.getId());
        return ids.size() == 1 ? ids.get(0) : -1;
    }

    /** The summary text of the tournament with this number at the network, or null. */
    public static String getPlayerKey(String tournamentNumber, PokerNetwork network) {
        // Despite the name this returns the stored summary text found by TournamentQueries.
        return TournamentQueries.findSummary(tournamentNumber, network);
    }

    /** The tournament the stored hand was played in, or null. */
    public static Integer findTournamentId(long gameId) {
        final List<Integer> ids = getDatabase().queryForList("SELECT tournamentid FROM TournamentHeroHand WHERE gameid = ?",
                (rs, i) -> rs.getInt(1), (int) gameId);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /** Deletes the tournament with its hands, hand histories, summary and bounties. */
    public static void deleteTournament(int tournamentId) {
        for (String table : new String[]{"HandHistoryText", "Hand"}) {
            getDatabase().executeUpdate("DELETE FROM " + table + " WHERE gameid IN"
                    + " (SELECT gameid FROM TournamentPlayerHand WHERE tournamentid = ?)", tournamentId);
        }
        for (String table : new String[]{"TournamentHeroHand", "TournamentBountyWon", "TournamentHeroSummary",
                "TournamentPlayerHand", "TournamentSummaryText", "Tournament"}) {
            getDatabase().executeUpdate("DELETE FROM " + table + " WHERE tournamentid = ?", tournamentId);
        }
    }

    // =========================================
    // Counts
    // =========================================

    public static int getDatabaseVersion() {
        return DatabaseServer.getInstance().getSchemaVersion();
    }

    public static int countTournaments(ChipType chipType) {
        // Only PLAY_MONEY binds true, so any other chip type counts the real-money tournaments.
        return getDatabase().queryForInt("SELECT COUNT(*) FROM Tournament WHERE isplaymoney = ?", chipType == ChipType.PLAY_MONEY);
    }

    public static int getTournamentCount() {
        return TournamentQueries.countTournaments();
    }

    public static Set<Integer> getTournamentIds() {
        // The LinkedHashSet keeps the ascending order of the query.
        return new LinkedHashSet<>(getDatabase().queryForList("SELECT tournamentid FROM Tournament ORDER BY tournamentid",
                (rs, i) -> rs.getInt(1)));
    }

    /** Whether play money tournaments are stored. */
    public static boolean detectChipTypes() {
        return TournamentQueries.hasPlayMoneyTournaments();
    }

    // =========================================
    // Filtered lists and totals
    // =========================================

    public static FutureTask<List<Tournament>> loadTournaments(TournamentFilter filter) {
        // Same task as TournamentSummaryQuery.createTask builds for this filter set.
        return TournamentQueries.findTournaments(filterSet(filter));
    }

    /** The hero's take of each selected tournament, in the order played. */
    public static FutureTask<List<Integer>> loadTournamentIds(TournamentFilter filter) {
        return TournamentQueries.createTournamentWinningsTask(filterSet(filter));
    }

    public static Interval getDateRange(TournamentFilter filter) {
        // Runs at once on the caller's thread instead of returning a task.
        return TournamentQueries.findPlayedInterval(filterSet(filter));
    }

    /** The totals of the selected tournaments. */
    public static FutureTask<TournamentStatistics> loadStatistics(TournamentFilter filter) {
        // The inner task is created here, but it only runs inside the returned task.
        final FutureTask<Snapshot> summary = TournamentQueries.fetchSummary(filterSet(filter));
        return new FutureTask<>(() -> {
            // Running the inner task on the same thread means get returns at once; a failure there
            // is thrown from get and makes the outer task fail as well.
            summary.run();
            final Snapshot s = summary.get();
            return new TournamentStatistics(s.getTotalInCents(), s.getTotalCount(), s.getRatio(), s.getMinimum(),
                    s.getMaximum(), s.getBaseline());
        });
    }

    /**
     * Maps each summary row field by field to a PokerSession, keeping the row order; the inner
     * query runs inside the returned task in the same way as in loadStatistics.
     */
    private static FutureTask<List<PokerSession>> asSessions(FutureTask<List<SummaryRecord>> query) {
        return new FutureTask<>(() -> {
            query.run();
            final List<PokerSession> sessions = new ArrayList<>();
            for (SummaryRecord r : query.get()) {
                sessions.add(new PokerSession(r.getPeriod(), r.getTournamentCount(), r.getHandsPlayed(), r.getTotalBuyIn(),
                        r.getTotalWinnings(), r.getItmCount()));
            }
            return sessions;
        });
    }

    /** The totals per period of the time period. */
    public static FutureTask<List<PokerSession>> loadSessions(TournamentFilter filter, TimePeriod period) {
        return asSessions(TournamentQueries.findByPeriod(filterSet(filter), period));
    }

    /** The totals per weekday. */
    public static FutureTask<List<PokerSession>> loadSummaries(TournamentFilter filter) {
        return asSessions(TournamentQueries.findByWeekday(filterSet(filter)));
    }

    /** The totals per hour of the start. */
    public static FutureTask<List<PokerSession>> loadSessionList(TournamentFilter filter) {
        return asSessions(TournamentQueries.findByHour(filterSet(filter)));
    }

    /** The totals per buy-in and number of entries. */
    public static FutureTask<List<SessionRecord>> loadRecords(TournamentFilter filter) {
        // Runs like asSessions, but keeps each row's key so that every record stays tied to its
        // buy-in and entry group.
        final FutureTask<List<TournamentRow>> query = TournamentQueries.findTournamentsByType(filterSet(filter));
        return new FutureTask<>(() -> {
            query.run();
            final List<SessionRecord> records = new ArrayList<>();
            for (TournamentRow r : query.get()) {
                records.add(new SessionRecord(r.getKey(), r.getTournamentCount(), r.getHandsPlayed(), r.getTotalBuyIn(),
                        r.getTotalWinnings(), r.getItmCount()));
            }
            return records;
        });
    }

    /** The net take and the number of tournaments per period of the chart domain. */
    public static FutureTask<List<TournamentChartPoint>> loadChartSeries(TournamentFilter filter, ChartDomain domain) {
        // The inner query groups by the chart domain; each point keeps the period, net take and
        // tournament count of one row, in the order returned.
        final FutureTask<List<TournamentPeriodStats>> query = TournamentQueries.queryResultsByDate(filterSet(filter), domain);
        return new FutureTask<>(() -> {
            query.run();
            final List<TournamentChartPoint> points = new ArrayList<>();
            for (TournamentPeriodStats p : query.get()) {
                points.add(new TournamentChartPoint(p.getPeriod(), p.getTakeInCents(), p.getTournamentsPlayed()));
            }
            return points;
        });
    }

    /** The field sizes of the stored tournaments; sizes of 0 or 1 are left out. */
    public static List<TournamentGroup> loadTournamentGroups() {
        final List<TournamentGroup> groups = new ArrayList<>();
        // Runs synchronously and builds one group per size, in the order TournamentQueries returns
        // them.
        for (TournamentSize size : TournamentQueries.sizesNeedingRefresh()) {
            groups.add(new TournamentGroup(size));
        }
        return groups;
    }

    /** How many tournaments finished at each point of the 0 to 100 scale. */
    public static FutureTask<List<TournamentFinishes.Result>> buildTask(FilterSet filterSet) {
        // Unlike the other list methods, this takes a full FilterSet and passes it on unchanged.
        return TournamentQueries.queryFinishes(filterSet);
    }

    // =========================================
    // SharkScope Sync
    // =========================================

    public static void setSyncStatus(int tournamentId, SharkScopeSyncStatus status) {
        // setSyncStatus and updateSyncStatus reach different TournamentQueries methods, so they
        // are not interchangeable.
        TournamentQueries.setSyncStatus(tournamentId, status);
    }

    public static void updateSyncStatus(int tournamentId, SharkScopeSyncStatus status) {
        TournamentQueries.updateSyncStatus(tournamentId, status);
    }

    public static void setFormatFilter(int tournamentId, Map<TournamentFormat, Boolean> formats) {
        // The format map is passed on as given; what a false entry means is decided by
        // TournamentQueries.saveFormats.
        TournamentQueries.saveFormats(tournamentId, formats);
    }

    // =========================================
    // Maintenance
    // =========================================

    /** Compresses every table of the database; run off the database thread, which does the work. */
    public static void compactDatabase() {
        // Only the table list is read on the database thread, waiting for the result; tabletype
        // 'T' selects Derby's user tables, so system tables are never compressed. The list is
        // sorted by name, so tables are processed alphabetically.
        final List<String> tables = DatabaseServer.getInstance().runAndWait(() -> getDatabase().queryForList(
                "SELECT tablename FROM SYS.SYSTABLES WHERE tabletype = 'T' ORDER BY tablename", (rs, i) -> rs.getString(1)));
        // The listener never cancels and ignores progress, so every listed table is processed and
        // no progress is reported.
        DatabaseOptimizer.optimizeTables(tables.toArray(new String[0]), new DatabaseOptimizer.OptimizationListener() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onTableStart(String table, int currentTableNumber, int totalTables) {
            }

            @Override
            public void onTableDone(int currentTableNumber) {
            }
        });
    }
}
