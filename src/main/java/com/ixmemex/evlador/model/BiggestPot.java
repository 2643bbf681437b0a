/*
 * An immutable record of one of a player's biggest pots. It keeps the game id, the start time and
 * two amounts in cents, and has only getters.
 */
package com.ixmemex.evlador.model;

import java.time.LocalDateTime;

/**
 * One of a player's biggest pots, for the HUD popup: pot size and the player's take, in cents.
 */
public class BiggestPot {

    private final int gameId;
    private final LocalDateTime date;
    private final long potSize;
    private final long amountWon;

    /**
     * potSize comes before amountWon and both are long, so swapping them still compiles; 1500
     * means 15.00.
     */
    public BiggestPot(int gameId, LocalDateTime date, long potSize, long amountWon) {
        this.gameId = gameId;
        this.date = date;
        this.potSize = potSize;
        this.amountWon = amountWon;
    }

    public int getGameId() {
        return gameId;
    }

    /** The start of the hand, or null when unknown. */
    public LocalDateTime getDate() {
        return date;
    }

    public long getPotSize() {
        return potSize;
    }

    public long getAmountWon() {
        return amountWon;
    }
}
