/*
 * Wraps a non-null player with an optional rule icon. Ordering, equality, hashing and display all
 * delegate to the player, so the icon never affects them.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.eval.RuleIcon;

import java.util.Objects;

/**
 * The subject of a row on the players page: a player and the rule icon their statistics earned,
 * or null when they have too few hands for one.
 */
public class OpponentContext implements Comparable {

    private final SeatedPlayer player;
    private final RuleIcon ruleIcon;

    public OpponentContext(SeatedPlayer player, RuleIcon ruleIcon) {
        // requireNonNull fails fast here, because compareTo, equals, hashCode and toString all
        // dereference player.
        this.player = Objects.requireNonNull(player);
        this.ruleIcon = ruleIcon;
    }

    public SeatedPlayer getSeatedPlayer() {
        return player;
    }

    public SeatedPlayer getPlayer() {
        return player;
    }

    public SeatedPlayer getSubject() {
        return player;
    }

    public RuleIcon getRuleIcon() {
        return ruleIcon;
    }

    @Override
    public int compareTo(Object o) {
        // Casts without checking, so comparing with anything but an OpponentContext throws
        // ClassCastException.
        return player.compareTo(((OpponentContext) o).player);
    }

    @Override
    public boolean equals(Object o) {
        // Two contexts for the same player with different icons are equal.
        return o instanceof OpponentContext other && player.equals(other.player);
    }

    @Override
    public int hashCode() {
        return player.hashCode();
    }

    @Override
    public String toString() {
        return player.getName();
    }
}
