/*
 * Bundles one game's table name, hero take, game id and a name-to-cards map, all set once and
 * returned as given.
 */
package com.ixmemex.evlador.model;

import com.evlador.parser.model.Cards;

import java.util.Map;

/**
 * One recent game for the mucked cards window: the table, the hero's take and the cards each
 * player showed, by player name.
 */
public class TableHands {

    private final String tableName;
    private final int takeInCents;
    /**
     * Stored and returned by reference, so changes made to the map passed in show through
     * getPlayerCards.
     */
    private final Map<String, Cards> playerCards;
    private final int gameId;

    public TableHands(String tableName, int takeInCents, Map<String, Cards> playerCards, int gameId) {
        this.tableName = tableName;
        this.takeInCents = takeInCents;
        this.playerCards = playerCards;
        this.gameId = gameId;
    }

    public String getTableName() {
        return tableName;
    }

    public int getTakeInCents() {
        return takeInCents;
    }

    public Map<String, Cards> getPlayerCards() {
        return playerCards;
    }

    public int getGameId() {
        return gameId;
    }
}
