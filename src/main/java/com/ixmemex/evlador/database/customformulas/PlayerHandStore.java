/*
 * Loads the recorded hole cards for the 50 hands with the latest start time, from both the
 * ring-game and tournament player-hand tables, and turns them into one TableHands per game.
 * recentHands maps each row to a PlayerHandRow, indexByGame groups the rows by game id keeping
 * query order, and groupByGame builds each game's player-to-cards map and the hero's take. Games
 * come out newest first.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.ixmemex.evlador.model.TableHands;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.evlador.parser.model.Cards;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the shown hands of the 50 most recent games across ring and tournament games and groups
 * them by game, one TableHands per game.
 */
public class PlayerHandStore extends DatabaseSupport {

    public static List<TableHands> recentHands() {
        // Both branches use the same subquery over hand; UNION drops identical rows, and rows
        // whose encoded downcards are zero are skipped.
        List<PlayerHandRow> rows = getConnection().queryForList(
                "SELECT gameid, starttime, tablename, playerid, playername, downcards, takeincents, heroid" +
                        " FROM ringgameplayerhand" +
                        " WHERE gameid IN (SELECT gameid FROM hand ORDER BY starttime DESC FETCH FIRST 50 ROWS ONLY)" +
                        " AND downcards <> 0" +
                        " UNION" +
                        " SELECT gameid, starttime, tablename, playerid, playername, downcards, takeincents, heroid" +
                        " FROM tournamentplayerhand" +
                        " WHERE gameid IN (SELECT gameid FROM hand ORDER BY starttime DESC FETCH FIRST 50 ROWS ONLY)" +
                        " AND downcards <> 0" +
                        " ORDER BY starttime DESC",
                (rs, rowNum) -> {
                    int gameId = rs.getInt("gameid");
                    String tableName = rs.getString("tableName");
                    String playerName = rs.getString("playername");
                    Cards cards = LongCardCodec.decodeCards(rs.getLong("downcards"));
                    int takeInCents = rs.getInt("takeincents");
                    // A row is the hero's when its playerid equals the hand's heroid.
                    boolean hero = rs.getInt("heroid") == rs.getInt("playerid");
                    return new PlayerHandRow(gameId, tableName, playerName, takeInCents, hero, cards);
                }
        );
        return groupByGame(indexByGame(rows));
    }

    private static List<TableHands> groupByGame(Multimap<Integer, PlayerHandRow> grouped) {
        List<TableHands> result = new ArrayList<>();
        // LinkedHashMultimap iterates keys in first-insertion order, so the newest-first order of
        // the query carries over to the result.
        for (int gameId : grouped.keySet()) {
            Collection<PlayerHandRow> playerRows = grouped.get(gameId);
            Map<String, Cards> cards = new HashMap<>();
            // Cards are keyed by player name; a second row with the same name in one game replaces
            // the first.
            for (PlayerHandRow row : playerRows) {
                cards.put(row.getPlayerName(), row.getCards());
            }
            // The take stays 0 when no row is the hero's; for example Alice (hero, 150) and Bob
            // (-50) give takeInCents 150 with both players' cards.
            int takeInCents = 0;
            for (PlayerHandRow row : playerRows) {
                if (row.isHero()) {
                    takeInCents = row.getTakeInCents();
                }
            }
            // Every key from keySet has at least one row, so next() finds one; the table name
            // comes from the first row.
            String tableName = playerRows.iterator().next().getTableName();
            result.add(new TableHands(tableName, takeInCents, cards, gameId));
        }
        return result;
    }

    private static Multimap<Integer, PlayerHandRow> indexByGame(List<PlayerHandRow> rows) {
        Multimap<Integer, PlayerHandRow> grouped = LinkedHashMultimap.create();
        for (PlayerHandRow row : rows) {
            grouped.put(row.getGameId(), row);
        }
        return grouped;
    }

    /** One (game, player) row from the recent-hands query. */
    private static class PlayerHandRow {
        private final int gameId;
        private final String tableName;
        private final String playerName;
        private final int takeInCents;
        private final boolean isHero;
        private final Cards cards;

        private PlayerHandRow(int gameId, String tableName, String playerName, int takeInCents, boolean isHero, Cards cards) {
            this.gameId = gameId;
            this.tableName = tableName;
            this.playerName = playerName;
            this.cards = cards;
            this.takeInCents = takeInCents;
            this.isHero = isHero;
        }

        public int getGameId() {
            return gameId;
        }

        public String getTableName() {
            return tableName;
        }

        public String getPlayerName() {
            return playerName;
        }

        public int getTakeInCents() {
            return takeInCents;
        }

        public boolean isHero() {
            return isHero;
        }

        public Cards getCards() {
            return cards;
        }
    }
}
