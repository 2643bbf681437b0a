/*
 * Pairs a Player with a seat number and delegates name, network, text form, equality and ordering
 * to the player.
 */
package com.ixmemex.evlador.database;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

public class PlayerRef implements Comparable {

    private final Player player;
    private final int seat;

    public PlayerRef(Player player, int seat) {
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
     * Equality and hashCode look only at the player, so two refs to the same player at different
     * seats are equal and collapse to one entry in a set or as a map key.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlayerRef && player.equals(((PlayerRef) obj).player);
    }

    @Override
    public int hashCode() {
        return player.hashCode();
    }

    @Override
    public String toString() {
        return player.toString();
    }

    public int compareByPlayer(PlayerRef player) {
        return this.player.compareTo(player.player);
    }

    /**
     * Raw Comparable: anything other than a PlayerRef throws ClassCastException on the cast, and,
     * like equals, the ordering ignores the seat.
     */
    @Override
    public int compareTo(Object o) {
        return this.compareByPlayer((PlayerRef) o);
    }
}
