/*
 * Immutable record of one player's tournament outcome: the player, a finishing place and the
 * prize, fixed at construction.
 */
package com.evlador.parser.model;

/**
 * A player's finishing place and prize (in cents) in a tournament. Parsers create these.
 */
public class TournamentPlayerResult {

    private final Player player;
    /**
     * A finishing place, unrelated to the Position enum of seats.
     */
    private final int position;
    private final long result;

    public TournamentPlayerResult(Player player, int position, long result) {
        this.player = player;
        this.position = position;
        this.result = result;
    }

    public Player getPlayer() {
        return player;
    }

    public int getPosition() {
        return position;
    }

    public long getResult() {
        return result;
    }
}
