/*
 * Defines the storage operations the program uses for tournaments, sessions, chart data, player
 * keys and SharkScope sync state, and supplies one shared implementation in INSTANCE. Every method
 * of that implementation passes its arguments unchanged to the static FinishesQuery method of the
 * same name and returns that result as is. Behaviour on empty filters, unknown ids or failures is
 * therefore whatever FinishesQuery does. Callers reach the implementation through getInstance(),
 * so they depend only on this interface type. Methods that return a FutureTask hand back a task
 * whose get() blocks until that task has run.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.chart.ChartData;
import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.database.tournament.FinishesQuery;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.filter.TournamentFormat;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.PokerSession;
import com.ixmemex.evlador.model.SessionRecord;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.model.tournaments.TournamentChartPoint;
import com.ixmemex.evlador.model.tournaments.TournamentGroup;
import com.ixmemex.evlador.model.tournaments.TournamentStatistics;
import com.ixmemex.evlador.sharkscope.SharkScopeSyncStatus;
import com.ixmemex.evlador.sharkscope.SharkScopeTournamentList;
import com.evlador.parser.model.PokerNetwork;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;

import org.joda.time.Interval;

public interface DatabaseAccess {

    /**
     * Returns the single shared INSTANCE; as an interface field it is implicitly public, static
     * and final, so every call yields the same object.
     */
    static DatabaseAccess getInstance() {
        return INSTANCE;
    }

    int getDatabaseVersion();

    /**
     * Filters by ChipType, while getTournamentCount takes no argument at all.
     */
    int countTournaments(ChipType chipType);

    /**
     * Callers obtain the statistics with get() on the returned task, which blocks until it
     * completes and wraps any failure in an ExecutionException.
     */
    FutureTask<TournamentStatistics> loadStatistics(TournamentFilter filter);

    void saveTournament(Tournament tournament);

    FutureTask<List<Tournament>> loadTournaments(TournamentFilter filter);

    /**
     * Takes a long id, while setSyncStatus, deleteTournament, hasTournament and the other
     * per-tournament methods take an int.
     */
    Tournament getTournament(long id);

    /**
     * setSyncStatus and updateSyncStatus take the same arguments but forward to separate
     * FinishesQuery methods, so which one fits a caller depends on FinishesQuery rather than on
     * anything here.
     */
    void setSyncStatus(int tournamentId, SharkScopeSyncStatus syncStatus);

    FutureTask<List<PokerSession>> loadSessions(TournamentFilter filter, TimePeriod period);

    /**
     * Returns the Joda-Time Interval directly instead of through a FutureTask, so the caller waits
     * for the query.
     */
    Interval getDateRange(TournamentFilter filter);

    String getPlayerKey(String playerName, PokerNetwork network);

    FutureTask<List<SharkScopeTournamentList.Entry>> loadSharkScopeRecords();

    void setFormatFilter(int tournamentId, Map<TournamentFormat, Boolean> formatFilter);

    void deleteTournament(int tournamentId);

    void compactDatabase();

    /**
     * Unlike loadTournamentIds, takes no filter and returns a Set directly instead of a FutureTask
     * of a List.
     */
    Set<Integer> getTournamentIds();

    boolean hasTournament(int tournamentId);

    void updateSyncStatus(int tournamentId, SharkScopeSyncStatus syncStatus);

    FutureTask<List<PokerSession>> loadSummaries(TournamentFilter filter);

    FutureTask<List<PokerSession>> loadSessionList(TournamentFilter filter);

    FutureTask<List<ChartData.Entry>> loadChartData(TournamentFilter filter);

    int getTournamentCount();

    FutureTask<List<Integer>> loadTournamentIds(TournamentFilter filter);

    FutureTask<List<SessionRecord>> loadRecords(TournamentFilter filter);

    long getPlayerId(String playerName, PokerNetwork pokerNetwork);

    /**
     * The boxed Integer return type allows a null result, so callers that unbox it must allow for
     * that.
     */
    Integer findTournamentId(long finishId);

    List<TournamentGroup> loadTournamentGroups();

    FutureTask<List<TournamentChartPoint>> loadChartSeries(TournamentFilter filter, ChartDomain domain);

    /**
     * Anonymous implementation with no fields of its own; each method calls the static
     * FinishesQuery method of the same name with the same arguments, so any state lives behind
     * FinishesQuery.
     */
    DatabaseAccess INSTANCE = new DatabaseAccess() {
        @Override
        public int getDatabaseVersion() {
            return FinishesQuery.getDatabaseVersion();
        }

        @Override
        public int countTournaments(ChipType chipType) {
            return FinishesQuery.countTournaments(chipType);
        }

        @Override
        public FutureTask<TournamentStatistics> loadStatistics(TournamentFilter filter) {
            return FinishesQuery.loadStatistics(filter);
        }

        @Override
        public void saveTournament(Tournament tournament) {
            FinishesQuery.saveTournament(tournament);
        }

        @Override
        public FutureTask<List<Tournament>> loadTournaments(TournamentFilter filter) {
            return FinishesQuery.loadTournaments(filter);
        }

        @Override
        public Tournament getTournament(long tournamentId) {
            return FinishesQuery.getTournament(tournamentId);
        }

        @Override
        public void setSyncStatus(int rowId, SharkScopeSyncStatus syncStatus) {
            FinishesQuery.setSyncStatus(rowId, syncStatus);
        }

        @Override
        public FutureTask<List<PokerSession>> loadSessions(TournamentFilter filter, TimePeriod timePeriod) {
            return FinishesQuery.loadSessions(filter, timePeriod);
        }

        @Override
        public Interval getDateRange(TournamentFilter filter) {
            return FinishesQuery.getDateRange(filter);
        }

        @Override
        public String getPlayerKey(String name, PokerNetwork pokerNetwork) {
            return FinishesQuery.getPlayerKey(name, pokerNetwork);
        }

        @Override
        public FutureTask<List<SharkScopeTournamentList.Entry>> loadSharkScopeRecords() {
            return FinishesQuery.loadSharkScopeRecords();
        }

        @Override
        public void setFormatFilter(int tournamentId, Map<TournamentFormat, Boolean> formatFilter) {
            FinishesQuery.setFormatFilter(tournamentId, formatFilter);
        }

        @Override
        public void deleteTournament(int tournamentId) {
            FinishesQuery.deleteTournament(tournamentId);
        }

        @Override
        public void compactDatabase() {
            FinishesQuery.compactDatabase();
        }

        @Override
        public Set<Integer> getTournamentIds() {
            return FinishesQuery.getTournamentIds();
        }

        @Override
        public boolean hasTournament(int previousTournamentId) {
            return FinishesQuery.hasTournament(previousTournamentId);
        }

        @Override
        public void updateSyncStatus(int rowId, SharkScopeSyncStatus syncStatus) {
            FinishesQuery.updateSyncStatus(rowId, syncStatus);
        }

        @Override
        public FutureTask<List<PokerSession>> loadSummaries(TournamentFilter filter) {
            return FinishesQuery.loadSummaries(filter);
        }

        @Override
        public FutureTask<List<PokerSession>> loadSessionList(TournamentFilter filter) {
            return FinishesQuery.loadSessionList(filter);
        }

        @Override
        public FutureTask<List<ChartData.Entry>> loadChartData(TournamentFilter filter) {
            return FinishesQuery.loadChartData(filter);
        }

        @Override
        public int getTournamentCount() {
            return FinishesQuery.getTournamentCount();
        }

        @Override
        public FutureTask<List<Integer>> loadTournamentIds(TournamentFilter filter) {
            return FinishesQuery.loadTournamentIds(filter);
        }

        @Override
        public FutureTask<List<SessionRecord>> loadRecords(TournamentFilter filter) {
            return FinishesQuery.loadRecords(filter);
        }

        @Override
        public long getPlayerId(String playerName, PokerNetwork pokerNetwork) {
            return FinishesQuery.getPlayerId(playerName, pokerNetwork);
        }

        @Override
        public Integer findTournamentId(long finishId) {
            return FinishesQuery.findTournamentId(finishId);
        }

        @Override
        public List<TournamentGroup> loadTournamentGroups() {
            return FinishesQuery.loadTournamentGroups();
        }

        @Override
        public FutureTask<List<TournamentChartPoint>> loadChartSeries(TournamentFilter filter, ChartDomain domain) {
            return FinishesQuery.loadChartSeries(filter, domain);
        }
    };
}
