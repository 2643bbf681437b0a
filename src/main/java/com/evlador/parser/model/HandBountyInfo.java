/*
 * Immutable record pairing the player who won a bounty with the amount won; both values are fixed
 * at construction and only read back through getters.
 */
package com.evlador.parser.model;

/**
 * A bounty won in a tournament hand, in cents. Parsers create these.
 */
public class HandBountyInfo {

    private final Player bountyWinner;
    private final long amountWon;

    public HandBountyInfo(Player bountyWinner, long amountWon) {
        this.bountyWinner = bountyWinner;
        this.amountWon = amountWon;
    }

    public Player getBountyWinner() {
        return bountyWinner;
    }

    public long getAmountWon() {
        return amountWon;
    }
}
