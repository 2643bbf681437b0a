/*
 * Serves player lookups, player and filtered statistics, opponent cards, HUD entries, matchup
 * equity, summary pages and hand counts through one shared stateless instance. Player, session and
 * matchup queries go to static PlayerQueries methods. Counts and hand text go to
 * HandStatisticsQuery, through its getInstance() except for the filtered count, which is static.
 * Methods returning a FutureTask hand back the task built by the query class without running it
 * here.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.PlayersSummary;
import com.ixmemex.evlador.database.HandStatisticsQuery;
import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.eval.HandEquity;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.hud.HudCards;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.statistics.GroupStatistics;
import com.ixmemex.evlador.statistics.HandFacts;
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
     * Resolves a player key on one network to an int id through PlayerQueries.findPlayerId.
     */
    int findPlayerId(PokerNetwork network, String playerKey);

    /**
     * The result comes from PlayerQueries.isHero, called with this same id.
     */
    boolean isSessionOpen(int sessionId);

    /**
     * Answered by PlayerQueries.getPlayerStats with all thirteen parameters. The flag just before
     * the filter is the one absent from getFilteredStatistics.
     */
    HandFacts getStatistics(int sessionId, long playerId, boolean heroOnly, boolean includeWpn,
                          TableType tableType, GameType gameType, TableSize tableSize,
                          boolean includeWpnData, String playerName, ChipType chipType,
                          boolean excludeCurrent, boolean unused, FilterSet filter);

    /**
     * Takes the parameters of getStatistics minus the flag named unused, and is answered by
     * PlayerQueries.getVillainStats rather than getPlayerStats.
     */
    HandFacts getFilteredStatistics(int sessionId, long playerId, boolean heroOnly, boolean includeWpn,
                                  TableType tableType, GameType gameType, TableSize tableSize,
                                  boolean includeWpnData, String playerName, ChipType chipType,
                                  boolean excludeCurrent, FilterSet filter);

    /**
     * Answered by PlayerQueries.getAdversaryCards. It takes no player id, table type, chip type or
     * filter, so only the session, the flags, game type, table size and name reach the query.
     */
    List<Cards> getCards(int sessionId, boolean heroOnly, boolean includeWpn,
                               GameType gameType, TableSize tableSize, boolean includeWpnData,
                               String playerName, boolean excludeCurrent);

    /**
     * Takes the same eight parameters as getCards but is answered by
     * PlayerQueries.getAdversaryHudCards, yielding HudCards entries.
     */
    List<HudCards> getHudEntries(int sessionId, boolean heroOnly, boolean includeWpn,
                                    GameType gameType, TableSize tableSize, boolean includeWpnData,
                                    String playerName, boolean excludeCurrent);

    /**
     * Gives the ids that PlayerQueries.findSharedGameIds finds for the two players in the session,
     * as a boxed Integer array.
     */
    Integer[] getMatchupIds(Player hero, Player villain, int sessionId,
                                 boolean handData);

    /**
     * Returns the HandEquity from PlayerQueries.getRecentEquity for one matchup id, the two win
     * flags and an int start time.
     */
    HandEquity getEvaluation(int matchupId, boolean heroWin,
                                                   boolean villainWin, int startTime);

    /**
     * The parameter named tournamentFilter is a FilterSet. It goes, with table type, range,
     * tournament id and period, to PlayerQueries.findAdversaryPage, whose FutureTask is returned
     * without being run here.
     */
    FutureTask<List<GroupStatistics>> loadPlayersSummary(FilterSet tournamentFilter, TableType tableType,
                                                              PlayersSummary.Range range, int tournamentId, int period);

    /**
     * Lists the players that PlayerQueries.findRecentPlayers returns for the matchup id.
     */
    List<Player> getPlayers(int matchupId);

    /**
     * Counts hands through HandStatisticsQuery.getInstance().countHands(), with no filter or
     * player argument.
     */
    int getHandCount();

    /**
     * Counts the hero's ring game hands.
     */
    int getTournamentCount();

    /**
     * Counts the hero's ring game hands of one chip type.
     */
    int getChipTypeIndex(ChipType chipType);

    /**
     * Counts the hands seen under the filter; limit is a player id, null for the hero.
     */
    FutureTask<Long> countMatching(FilterSet filter, TableType tableType, Integer limit);

    /**
     * The raw hand history text of the hand with this id.
     */
    String getChipTypeName(int handId);

    // =========================================================================
    // Singleton instance
    // =========================================================================

    static DatabaseQueryService getInstance() {
        // Returns the INSTANCE below, which is built once when the interface is initialized.
        return INSTANCE;
    }

    /**
     * Each method passes every argument, in the same order, to the matching static method of
     * PlayerQueries, or of HandStatisticsQuery for the counts and the hand text. The flag named
     * unused is forwarded too.
     */
    DatabaseQueryService INSTANCE = new DatabaseQueryService() {
        @Override
        public int findPlayerId(PokerNetwork network, String playerKey) {
            return PlayerQueries.findPlayerId(network, playerKey);
        }

        @Override
        public boolean isSessionOpen(int sessionId) {
            return PlayerQueries.isHero(sessionId);
        }

        @Override
        public HandFacts getStatistics(int sessionId, long playerId, boolean heroOnly, boolean includeWpn,
                                          TableType tableType, GameType gameType, TableSize tableSize,
                                          boolean includeWpnData, String playerName, ChipType chipType,
                                          boolean excludeCurrent, boolean unused, FilterSet filter) {
            return PlayerQueries.getPlayerStats(sessionId, playerId, heroOnly, includeWpn, tableType, gameType,
                          tableSize, includeWpnData, playerName, chipType, excludeCurrent, unused, filter);
        }

        @Override
        public HandFacts getFilteredStatistics(int sessionId, long playerId, boolean heroOnly, boolean includeWpn,
                                                 TableType tableType, GameType gameType, TableSize tableSize,
                                                 boolean includeWpnData, String playerName, ChipType chipType,
                                                 boolean excludeCurrent, FilterSet filter) {
            return PlayerQueries.getVillainStats(sessionId, playerId, heroOnly, includeWpn, tableType, gameType,
                                  tableSize, includeWpnData, playerName, chipType, excludeCurrent, filter);
        }

        @Override
        public List<Cards> getCards(int sessionId, boolean heroOnly, boolean includeWpn,
                                              GameType gameType, TableSize tableSize, boolean includeWpnData,
                                              String playerName, boolean excludeCurrent) {
            return PlayerQueries.getAdversaryCards(sessionId, heroOnly, includeWpn, gameType, tableSize,
                                          includeWpnData, playerName, excludeCurrent);
        }

        @Override
        public List<HudCards> getHudEntries(int sessionId, boolean heroOnly, boolean includeWpn,
                                                          GameType gameType, TableSize tableSize,
                                                          boolean includeWpnData, String playerName,
                                                          boolean excludeCurrent) {
            return PlayerQueries.getAdversaryHudCards(sessionId, heroOnly, includeWpn, gameType, tableSize,
                                              includeWpnData, playerName, excludeCurrent);
        }

        @Override
        public Integer[] getMatchupIds(Player hero, Player villain, int sessionId,
                                                 boolean handData) {
            return PlayerQueries.findSharedGameIds(hero, villain, sessionId, handData);
        }

        @Override
        public HandEquity getEvaluation(int matchupId, boolean heroWin,
                                                          boolean villainWin, int startTime) {
            return PlayerQueries.getRecentEquity(matchupId, heroWin, villainWin, startTime);
        }

        @Override
        public FutureTask<List<GroupStatistics>> loadPlayersSummary(FilterSet tournamentFilter, TableType tableType, PlayersSummary.Range range, int tournamentId, int period) {
            return PlayerQueries.findAdversaryPage(tournamentFilter, tableType, range, tournamentId, period);
        }

        @Override
        public List<Player> getPlayers(int matchupId) {
            return PlayerQueries.findRecentPlayers(matchupId);
        }

        @Override
        public int getHandCount() {
            return HandStatisticsQuery.getInstance().countHands();
        }

        @Override
        public int getTournamentCount() {
            return HandStatisticsQuery.getInstance().countRingGameHeroHands();
        }

        @Override
        public int getChipTypeIndex(ChipType chipType) {
            return HandStatisticsQuery.getInstance().countRingGameHandsByType(chipType);
        }

        @Override
        public FutureTask<Long> countMatching(FilterSet filter, TableType tableType, Integer limit) {
            // Unlike the other counts, this calls a static method and returns a FutureTask of
            // Long. The count is therefore available only after that task has run.
            return HandStatisticsQuery.countHandsSeen(filter, tableType, limit);
        }

        @Override
        public String getChipTypeName(int handId) {
            return HandStatisticsQuery.getInstance().getHandHistoryText(handId);
        }
    };
}
