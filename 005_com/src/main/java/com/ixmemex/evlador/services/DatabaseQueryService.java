package com.ixmemex.evlador.services;

import com.ixmemex.evlador.PlayersSummary;
import com.ixmemex.evlador.database.dao.QueryDao;
import com.ixmemex.evlador.eval.HandEvaluation;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.hud.HudFieldMapper;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.statistics.PlayerSummaryRow;
import com.ixmemex.evlador.statistics.StatisticsSnapshot;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Service interface for player, statistics and HUD queries.
 */
public interface DatabaseQueryService {

    /**
     * Returns a primitive int, so a missing player cannot come back as null.
     */
    int findPlayerId(PokerNetwork network, String playerKey);

    boolean isSessionOpen(int sessionId);

    /**
     * Thirteen positional parameters, several of them booleans: heroOnly, includeWpn,
     * includeWpnData, excludeCurrent and unused. Swapping two of them still compiles, so keep call
     * sites in exactly this order.
     */
    StatisticsSnapshot getStatistics(int sessionId, long playerId, boolean heroOnly, boolean includeWpn,
                          TableType tableType, GameType gameType, TableSize tableSize,
                          boolean includeWpnData, String playerName, ChipType chipType,
                          boolean excludeCurrent, boolean unused, TournamentFilter filter);

    /**
     * Same list as getStatistics without the unused flag. When moving a call between the two, add
     * or drop that flag at the same position.
     */
    StatisticsSnapshot getFilteredStatistics(int sessionId, long playerId, boolean heroOnly, boolean includeWpn,
                                  TableType tableType, GameType gameType, TableSize tableSize,
                                  boolean includeWpnData, String playerName, ChipType chipType,
                                  boolean excludeCurrent, TournamentFilter filter);

    /**
     * getCards and getHudEntries share one eight-parameter list in the same order, with three
     * adjacent booleans after sessionId.
     */
    List<Cards> getCards(int sessionId, boolean heroOnly, boolean includeWpn,
                               GameType gameType, TableSize tableSize, boolean includeWpnData,
                               String playerName, boolean excludeCurrent);

    List<HudFieldMapper> getHudEntries(int sessionId, boolean heroOnly, boolean includeWpn,
                                    GameType gameType, TableSize tableSize, boolean includeWpnData,
                                    String playerName, boolean excludeCurrent);

    Integer[] getMatchupIds(Player hero, Player villain, int sessionId,
                                 boolean handData);

    HandEvaluation getEvaluation(int matchupId, boolean heroWin,
                                                   boolean villainWin, int startTime);

    /**
     * tournamentId and period are both int, so the compiler will not catch them swapped.
     */
    FutureTask<List<PlayerSummaryRow>> loadPlayersSummary(TournamentFilter tournamentFilter, TableType tableType,
                                                              PlayersSummary.Range range, int tournamentId, int period);

    List<Player> getPlayers(int matchupId);

    // =========================================================================
    // Singleton instance
    // =========================================================================

    static DatabaseQueryService getInstance() {
        // Returns the single shared INSTANCE below.
        return INSTANCE;
    }

    /**
     * Each method passes every argument, in the same order, to the static QueryDao method of the
     * same name. The flag named unused is forwarded too.
     */
    DatabaseQueryService INSTANCE = new DatabaseQueryService() {
        @Override
        public int findPlayerId(PokerNetwork network, String playerKey) {
            return QueryDao.findPlayerId(network, playerKey);
        }

        @Override
        public boolean isSessionOpen(int sessionId) {
            return QueryDao.isSessionOpen(sessionId);
        }

        @Override
        public StatisticsSnapshot getStatistics(int sessionId, long playerId, boolean heroOnly, boolean includeWpn,
                                          TableType tableType, GameType gameType, TableSize tableSize,
                                          boolean includeWpnData, String playerName, ChipType chipType,
                                          boolean excludeCurrent, boolean unused, TournamentFilter filter) {
            return QueryDao.getStatistics(sessionId, playerId, heroOnly, includeWpn, tableType, gameType,
                          tableSize, includeWpnData, playerName, chipType, excludeCurrent, unused, filter);
        }

        @Override
        public StatisticsSnapshot getFilteredStatistics(int sessionId, long playerId, boolean heroOnly, boolean includeWpn,
                                                 TableType tableType, GameType gameType, TableSize tableSize,
                                                 boolean includeWpnData, String playerName, ChipType chipType,
                                                 boolean excludeCurrent, TournamentFilter filter) {
            return QueryDao.getFilteredStatistics(sessionId, playerId, heroOnly, includeWpn, tableType, gameType,
                                  tableSize, includeWpnData, playerName, chipType, excludeCurrent, filter);
        }

        @Override
        public List<Cards> getCards(int sessionId, boolean heroOnly, boolean includeWpn,
                                              GameType gameType, TableSize tableSize, boolean includeWpnData,
                                              String playerName, boolean excludeCurrent) {
            return QueryDao.getCards(sessionId, heroOnly, includeWpn, gameType, tableSize,
                                          includeWpnData, playerName, excludeCurrent);
        }

        @Override
        public List<HudFieldMapper> getHudEntries(int sessionId, boolean heroOnly, boolean includeWpn,
                                                          GameType gameType, TableSize tableSize,
                                                          boolean includeWpnData, String playerName,
                                                          boolean excludeCurrent) {
            return QueryDao.getHudEntries(sessionId, heroOnly, includeWpn, gameType, tableSize,
                                              includeWpnData, playerName, excludeCurrent);
        }

        @Override
        public Integer[] getMatchupIds(Player hero, Player villain, int sessionId,
                                                 boolean handData) {
            return QueryDao.getMatchupIds(hero, villain, sessionId, handData);
        }

        @Override
        public HandEvaluation getEvaluation(int matchupId, boolean heroWin,
                                                          boolean villainWin, int startTime) {
            return QueryDao.getEvaluation(matchupId, heroWin, villainWin, startTime);
        }

        @Override
        public FutureTask<List<PlayerSummaryRow>> loadPlayersSummary(TournamentFilter tournamentFilter, TableType tableType, PlayersSummary.Range range, int tournamentId, int period) {
            return QueryDao.loadPlayersSummary(tournamentFilter, tableType, range, tournamentId, period);
        }

        @Override
        public List<Player> getPlayers(int matchupId) {
            return QueryDao.getPlayers(matchupId);
        }
    };
}
