/*
 * Links a player to a seat number. Identity, hashing, ordering and toString all go to the player,
 * so the seat only serves as carried data. Network and name are read straight from the player.
 */
package com.ixmemex.evlador.model;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

public class SeatedPlayer implements Comparable {

    private final Player player;
    private final int seat;

    /**
     * The player must not be null; equals, hashCode and toString call it without checking.
     */
    public SeatedPlayer(final Player player, final int seat) {
        this.player = player;
        this.seat = seat;
    }

    public Player getPlayer() {
        return player;
    }

    public int getSeat() {
        return seat;
    }

    public PokerNetwork getPokerNetwork() {
        return player.getPokerNetwork();
    }

    public String getName() {
        return player.getName();
    }

    /**
     * Two SeatedPlayers are equal when their players are equal; the seat plays no part.
     */
    @Override
    public boolean equals(final Object o) {
        return o instanceof SeatedPlayer && player.equals(((SeatedPlayer) o).player);
    }

    @Override
    public int hashCode() {
        return player.hashCode();
    }

    @Override
    public String toString() {
        return player.toString();
    }

    /**
     * Orders by the players' own compareTo; seats are ignored, which matches equals.
     */
    public int comparePlayers(final SeatedPlayer that) {
        return this.player.compareTo(that.player);
    }

    @Override
    public int compareTo(final Object o) {
        return comparePlayers(((SeatedPlayer) o));
    }
}
