/*
 * Immutable holder for one game's table, hero take and shown cards. Equality and hashing use all
 * four fields, the card map included.
 */
package com.ixmemex.evlador.database;

import com.evlador.parser.model.Cards;

import java.util.Map;
import java.util.Objects;

/**
 * One recent game with the hole cards shown in it: its table, the hero's take and each player's
 * cards.
 */
public class PlayerHandGroup {

    private final String tableName;
    private final int takeInCents;
    private final Map<String, Cards> playerCards;
    private final int gameId;

    public PlayerHandGroup(String tableName, int takeInCents, Map<String, Cards> playerCards, int gameId) {
        this.tableName = tableName;
        this.takeInCents = takeInCents;
        // The map is stored as given, not copied, so later changes to the caller's map show up
        // here and in equals and hashCode.
        this.playerCards = playerCards;
        this.gameId = gameId;
    }

    public String getTableName() {
        return tableName;
    }

    /** The hero's take in the game, in dollars. */
    public Number getDisplayNumber() {
        // Dividing by 100.0 makes this a double and keeps the cents: -1250 gives -12.5, where
        // integer division would give -12.
        return takeInCents / 100.0;
    }

    public Map<String, Cards> getPlayerCards() {
        return playerCards;
    }

    public int getGameId() {
        return gameId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlayerHandGroup other && gameId == other.gameId && takeInCents == other.takeInCents
                && Objects.equals(tableName, other.tableName) && Objects.equals(playerCards, other.playerCards);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableName, takeInCents, playerCards, gameId);
    }
}
