/*
 * Gives access to sessions, hands, table, position, street and action statistics, player records
 * and flags through one shared stateless instance. Each method hands its arguments, unchanged and
 * in order, to the StatsDao static method of the same name and returns its result. The twelve load
 * methods return FutureTasks built by StatsDao without running them, so their results arrive only
 * when those tasks run. The other eleven methods return StatsDao's value, or nothing, directly.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.database.dao.StatsDao;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.model.HandRecord;
import com.ixmemex.evlador.model.HandSummary;
import com.ixmemex.evlador.model.TableStat;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.model.records.ActionStat;
import com.ixmemex.evlador.model.records.PlayerRecord;
import com.ixmemex.evlador.model.records.StreetStat;
import com.ixmemex.evlador.sharkscope.SharkScopeAIAnalysis;
import com.ixmemex.evlador.statistics.HandStats;
import com.ixmemex.evlador.statistics.PositionStat;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.concurrent.FutureTask;

public interface StatsService {

    static StatsService getInstance() {
        return INSTANCE;
    }

    Integer findRowId(int sessionId);

    /**
     * Identifies the player by network, numeric key and name together, and passes all three to
     * StatsDao.findPlayer.
     */
    PlayerRecord findPlayer(PokerNetwork network, long playerIdKey, String playerName);

    /**
     * Adds a TimePeriod to the int limit that loadSessionsByLimit takes on its own.
     */
    FutureTask<List<HandRecord>> loadSessionsByPeriod(TournamentFilter filter, TimePeriod period, int limit);

    FutureTask<List<HandSummary>> loadHandsByPeriod(TournamentFilter filter, TimePeriod period);

    FutureTask<List<HandSummary>> loadHands(TournamentFilter filter);

    /**
     * Still receives a filter and forwards it unchanged to StatsDao.loadHandsWithoutFilter, just
     * as loadHands does with its own filter.
     */
    FutureTask<List<HandSummary>> loadHandsWithoutFilter(TournamentFilter filter);

    FutureTask<List<HandRecord>> loadSessionsByLimit(TournamentFilter filter, int limit);

    FutureTask<List<HandRecord>> loadSessionsByType(TournamentFilter filter, TableType tableType);

    /**
     * Takes only a player key and no filter, and yields the Integer list from StatsDao.loadRowIds.
     */
    FutureTask<List<Integer>> loadRowIds(long playerIdKey);

    FutureTask<List<TableStat>> loadTableStats(TournamentFilter filter, TableType tableType);

    /**
     * rowId is a boxed Integer and is passed as is, null included. This is the same shape as
     * CountService.loadCount.
     */
    FutureTask<List<HandStats>> loadPlayerStats(TournamentFilter filter, TableType tableType, Integer rowId);

    FutureTask<List<PositionStat>> loadPositionStats(TournamentFilter filter);

    FutureTask<List<StreetStat>> loadStreetStats(TournamentFilter filter);

    FutureTask<List<ActionStat>> loadActionStats(TournamentFilter filter);

    /**
     * Both getTableSize and getTableInfo return a SharkScopeAIAnalysis, one keyed by session id
     * and the other by network and key.
     */
    SharkScopeAIAnalysis getTableSize(int sessionId);

    /**
     * Declared with playerIdKey while the implementation names it tableIdKey. The value is
     * forwarded unchanged either way, as it is for deleteTable.
     */
    SharkScopeAIAnalysis getTableInfo(PokerNetwork network, long playerIdKey);

    void deleteTable(PokerNetwork network, long playerIdKey);

    /**
     * This method, removePlayer and removeTable return nothing, so a failure can reach the caller
     * only as an exception thrown from StatsDao.
     */
    void clearTableCache(int sessionId);

    void removePlayer(PokerNetwork network, long playerIdKey);

    void removeTable(int sessionId);

    void saveRecord(PlayerRecord record);

    /**
     * Varargs: params arrives as an int array, empty when no values are given, and that same array
     * is passed to StatsDao.setFlags.
     */
    void setFlags(boolean flag, int... params);

    /**
     * Sets one boolean for the player identified by network and key, whereas setFlags applies its
     * flag to a list of ints.
     */
    void setPlayerFlag(PokerNetwork network, long playerIdKey, boolean flag);

    /**
     * Built once, when the interface is initialized. getInstance returns this same object.
     */
    StatsService INSTANCE = new StatsService() {
        @Override
        public Integer findRowId(int sessionId) {
            return StatsDao.findRowId(sessionId);
        }

        @Override
        public PlayerRecord findPlayer(PokerNetwork network, long playerIdKey, String playerName) {
            return StatsDao.findPlayer(network, playerIdKey, playerName);
        }

        @Override
        public FutureTask<List<HandRecord>> loadSessionsByPeriod(TournamentFilter filter, TimePeriod period, int limit) {
            return StatsDao.loadSessionsByPeriod(filter, period, limit);
        }

        @Override
        public FutureTask<List<HandSummary>> loadHandsByPeriod(TournamentFilter filter, TimePeriod period) {
            return StatsDao.loadHandsByPeriod(filter, period);
        }

        @Override
        public FutureTask<List<HandSummary>> loadHands(TournamentFilter filter) {
            return StatsDao.loadHands(filter);
        }

        @Override
        public FutureTask<List<HandSummary>> loadHandsWithoutFilter(TournamentFilter filter) {
            return StatsDao.loadHandsWithoutFilter(filter);
        }

        @Override
        public FutureTask<List<HandRecord>> loadSessionsByLimit(TournamentFilter filter, int limit) {
            return StatsDao.loadSessionsByLimit(filter, limit);
        }

        @Override
        public FutureTask<List<HandRecord>> loadSessionsByType(TournamentFilter filter, TableType tableType) {
            return StatsDao.loadSessionsByType(filter, tableType);
        }

        @Override
        public FutureTask<List<Integer>> loadRowIds(long playerIdKey) {
            return StatsDao.loadRowIds(playerIdKey);
        }

        @Override
        public FutureTask<List<TableStat>> loadTableStats(TournamentFilter filter, TableType tableType) {
            return StatsDao.loadTableStats(filter, tableType);
        }

        @Override
        public FutureTask<List<HandStats>> loadPlayerStats(TournamentFilter filter, TableType tableType, Integer rowId) {
            return StatsDao.loadPlayerStats(filter, tableType, rowId);
        }

        @Override
        public FutureTask<List<PositionStat>> loadPositionStats(TournamentFilter filter) {
            return StatsDao.loadPositionStats(filter);
        }

        @Override
        public FutureTask<List<StreetStat>> loadStreetStats(TournamentFilter filter) {
            return StatsDao.loadStreetStats(filter);
        }

        @Override
        public FutureTask<List<ActionStat>> loadActionStats(TournamentFilter filter) {
            return StatsDao.loadActionStats(filter);
        }

        @Override
        public SharkScopeAIAnalysis getTableSize(int sessionId) {
            return StatsDao.getTableSize(sessionId);
        }

        @Override
        public SharkScopeAIAnalysis getTableInfo(PokerNetwork network, long tableIdKey) {
            return StatsDao.getTableInfo(network, tableIdKey);
        }

        @Override
        public void deleteTable(PokerNetwork network, long tableIdKey) {
            StatsDao.deleteTable(network, tableIdKey);
        }

        @Override
        public void clearTableCache(int sessionId) {
            StatsDao.clearTableCache(sessionId);
        }

        @Override
        public void removePlayer(PokerNetwork network, long playerIdKey) {
            StatsDao.removePlayer(network, playerIdKey);
        }

        @Override
        public void removeTable(int sessionId) {
            StatsDao.removeTable(sessionId);
        }

        @Override
        public void saveRecord(PlayerRecord record) {
            StatsDao.saveRecord(record);
        }

        @Override
        public void setFlags(boolean flag, int... params) {
            StatsDao.setFlags(flag, params);
        }

        @Override
        public void setPlayerFlag(PokerNetwork network, long playerIdKey, boolean flag) {
            StatsDao.setPlayerFlag(network, playerIdKey, flag);
        }
    };
}
