/*
 * Groups database operations under nested classes named after the customformulas classes that do
 * the work, so that screens can call Database.X.method. Each nested class shadows the class of the
 * same name, so the delegating calls spell out the full package. Only HandAnalyses.save and
 * PlayerSearch add behaviour here: save moves its work onto the database server and blocks until
 * it ends, and PlayerSearch runs its query itself.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.sharkscope.SharkScopeAIAnalysis;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The database queries under one name, for the screens that reach them through it. Each member
 * hands on to the query class that holds it.
 */
public final class Database {

    /** The stored SharkScope AI analyses. */
    public static final HandAnalyses handAnalyses = new HandAnalyses();

    private Database() {
    }

    public static final class HandAnalyses {
        private HandAnalyses() {
        }

        /** Stores the analysis on the database thread and waits for it. */
        public void save(SharkScopeAIAnalysis analysis) throws ExecutionException, InterruptedException {
            // The work is queued on the database server, and get() blocks the caller until it
            // finishes; an exception from saveAnalysis comes back wrapped in ExecutionException.
            DatabaseServer.getInstance().submitCallable(() -> {
                com.ixmemex.evlador.database.customformulas.AnalysisRepository.saveAnalysis(analysis);
                // The callable form is used only to obtain a future; its result is always null.
                return null;
            }).get();
        }
    }

    public static final class AnalysisRepository {
        private AnalysisRepository() {
        }

        public static FutureTask<List<HandRecord2>> handsFor(FilterSet filterSet, TableType tableType) {
            return com.ixmemex.evlador.database.customformulas.AnalysisRepository.handsFor(filterSet, tableType);
        }

        public static FutureTask<List<HandTypeStatistics>> analyzeAsync(FilterSet filterSet, TableType tableType, Integer playerId) {
            return com.ixmemex.evlador.database.customformulas.AnalysisRepository.analyzeAsync(filterSet, tableType, playerId);
        }

        public static void setStarred(boolean star, int[] gameIds) {
            com.ixmemex.evlador.database.customformulas.AnalysisRepository.setStarred(star, gameIds);
        }
    }

    public static final class HandsQuery {
        private HandsQuery() {
        }

        public static <T> FutureTask<T> query(FutureTask<T> query) {
            return com.ixmemex.evlador.database.customformulas.HandsQuery.query(query);
        }

        public static FutureTask<List<Integer>> createTask(FilterSet filterSet) {
            return com.ixmemex.evlador.database.customformulas.HandsQuery.createTask(filterSet);
        }
    }

    public static final class HandNoteStore {
        private HandNoteStore() {
        }

        public static void setNote(int gameId, String note) {
            com.ixmemex.evlador.database.customformulas.HandNoteStore.setNote(gameId, note);
        }
    }

    public static final class PlayerQueries {
        private PlayerQueries() {
        }

        public static int findPlayerId(PokerNetwork network, String playerName) {
            return com.ixmemex.evlador.database.customformulas.PlayerQueries.findPlayerId(network, playerName);
        }
    }

    public static final class PlayerSearch {
        private PlayerSearch() {
        }

        /** The players whose name holds the text, ignoring case, by name; at most the limit. */
        public static List<SeatedPlayer> findByName(String text, int limit) {
            // The lowercased name is matched against %text%, so the text may appear anywhere in
            // the name, and a % or _ in the text acts as a LIKE wildcard. FETCH FIRST cuts the
            // rows after they are sorted by name. Each row's casinoid gives the network, and its
            // player id becomes the SeatedPlayer's seat.
            return DatabaseServer.getInstance().getJdbcTemplate().queryForList(
                    "SELECT playerid, casinoid, name FROM Player WHERE LOWER(name) LIKE ? ORDER BY name FETCH FIRST ? ROWS ONLY",
                    (rs, i) -> new SeatedPlayer(new Player(PokerNetwork.findById(rs.getInt("casinoid")), rs.getString("name")),
                            rs.getInt("playerid")),
                    "%" + text.toLowerCase() + "%", limit);
        }
    }
}
