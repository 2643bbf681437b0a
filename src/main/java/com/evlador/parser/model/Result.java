/*
 * Immutable record of one pot collection, naming the player, the amount and a free-text
 * description, each fixed at construction and read back through getters without any validation.
 */
package com.evlador.parser.model;

/**
 * An amount a player collected from the pot. Parsers create these.
 */
public class Result {

    private final Player player;
    private final long amount;
    private final String description;

    public Result(Player player, long amount, String description) {
        this.player = player;
        this.amount = amount;
        this.description = description;
    }

    public Player getPlayer() {
        return player;
    }

    public long getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }
}
