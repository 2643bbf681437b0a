/*
 * Immutable value for one seat: the number, the occupant's name and the stack, all as passed to
 * the constructor. The name may be null for an empty seat, and the BigDecimal stack is kept
 * exactly as given.
 */
package com.ixmemex.evlador.positionfile;

import java.math.BigDecimal;

/**
 * One seat of a position file: its number, the player sitting there (null when empty) and the
 * player's stack.
 */
public class PlayerSeat {

    private final int seatNumber;
    private final String playerName;
    private final BigDecimal stack;

    public PlayerSeat(int seatNumber, String playerName, BigDecimal stack) {
        this.seatNumber = seatNumber;
        this.playerName = playerName;
        this.stack = stack;
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    public String getPlayerName() {
        return playerName;
    }

    public BigDecimal getStack() {
        return stack;
    }
}
