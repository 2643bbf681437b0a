/*
 * Gathers the players' hands from the 50 most recent games, across both ring game and tournament
 * tables, and groups them per game. The query keeps only rows with dealt cards, newest first, and
 * marks a row as the hero's when its heroid equals its playerid. Rows go into a
 * LinkedHashMultimap, which keeps games in first-seen order, so the groups also come out newest
 * first. Each group holds the table name, the hero's take, and every listed player's cards keyed
 * by name.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.evlador.parser.model.Cards;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentHandSummaries extends BaseQueries {

    public static List<PlayerHandGroup>  getTopHandSummaries() {
        // UNION merges the two tables and drops duplicate rows; the final ORDER BY applies to the
        // combined result.
        List<HandRow> rows = getQueryRunner().queryForList("SELECT gameid, starttime, tablename, playerid, playername, downcards, takeincents, heroid  FROM ringgameplayerhand WHERE gameid IN ( SELECT TOP 50 gameid FROM hand ORDER BY starttime DESC) AND downcards <> 0 UNION SELECT gameid, starttime, tablename, playerid, playername, downcards, takeincents, heroid   FROM tournamentplayerhand WHERE gameid IN ( SELECT TOP 50 gameid FROM hand ORDER BY starttime DESC) AND downcards <> 0 ORDER BY starttime DESC",
                (resultSet, index) -> {
                    int gameId = resultSet.getInt("gameid");
                    String tableName = resultSet.getString("tableName");
                    String playerName = resultSet.getString("playername");
                    Cards cards = LongCardCodec.decodeCards(resultSet.getLong("downcards"));
                    int takeInCents = resultSet.getInt("takeincents");
                    boolean hero = resultSet.getInt("heroid") == resultSet.getInt("playerid");
                    return new HandRow(gameId, tableName, playerName, takeInCents, hero, cards);
                });

        Multimap<Integer, HandRow> multimap = toMultimap(rows);

        return groupByGame(multimap);

    }

    /**
     * Each key has at least one row, so calling next() for the table name always finds one.
     */
    private static List<PlayerHandGroup> groupByGame(Multimap<Integer, HandRow> multimap) {
        List<PlayerHandGroup> list = new ArrayList<>();

        for (int gameId : multimap.keySet()) {
            Collection<HandRow> overviews = multimap.get(gameId);

            // Keyed by player name, so the hero's cards are included too, and a later row with the
            // same name replaces an earlier one.
            Map<String, Cards> villains = new HashMap<>();
            for (HandRow handOverview : overviews) {
                Cards cards = handOverview.getCards();
                villains.put(handOverview.getPlayerName(), cards);
            }

            // Stays 0 when the game has no hero row; if there are several, the last one wins.
            int takeInCents = 0;
            for (HandRow handOverview : overviews) {
                if (handOverview.isHero()) {
                    takeInCents = handOverview.getTakeInCents();
                }
            }

            String tableName = overviews.iterator().next().getTableName();

            PlayerHandGroup group = new PlayerHandGroup(tableName, takeInCents, villains, gameId);
            list.add(group);
        }

        return list;
    }
    /**
     * LinkedHashMultimap keeps keys in first-insertion order and each game's rows in query order.
     */
    private static Multimap<Integer, HandRow> toMultimap(List<HandRow> rows) {
        Multimap<Integer, HandRow> multimap = LinkedHashMultimap.create();

        for (HandRow row : rows) {
            multimap.put(row.getGameId(), row);
        }
        return multimap;
    }

    private static class HandRow {
        private final int gameId;
        private final String tableName;
        private final String playerName;

        private final int takeInCents;
        private final boolean hero;
        private final Cards cards;

        private HandRow(int gameId, String tableName, String playerName, int takeInCents, boolean hero, Cards cards) {
            this.gameId = gameId;
            this.tableName = tableName;
            this.playerName = playerName;
            this.cards = cards;
            this.takeInCents = takeInCents;
            this.hero = hero;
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
            return hero;
        }

        public Cards getCards() {
            return cards;
        }
    }

}
