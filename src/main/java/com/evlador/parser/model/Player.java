/*
 * Value type identifying a player by network and name, usable as a map key and sortable.
 */
package com.evlador.parser.model;

import java.util.Objects;

/**
 * A player is a name on a network; two players with the same network and name are equal.
 */
public class Player implements Comparable<Player> {

    private final PokerNetwork pokerNetwork;
    private final String name;

    public Player(PokerNetwork pokerNetwork, String name) {
        this.pokerNetwork = pokerNetwork;
        this.name = name;
    }

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Player other) {
        // Orders by name first and breaks ties by the network's declaration order, so the same
        // name on two networks stays distinct and, for non-null names, compareTo gives zero
        // exactly when equals is true.
        int byName = name.compareTo(other.name);
        return byName != 0 ? byName : pokerNetwork.compareTo(other.pokerNetwork);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Player)) return false;
        Player player = (Player) o;
        return pokerNetwork == player.pokerNetwork && Objects.equals(name, player.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pokerNetwork, name);
    }

    @Override
    public String toString() {
        // Only the name is printed, so the same name on different networks prints alike.
        return name;
    }
}
