/*
 * The rule icon plays no part in sorting, equality or hashing, so two rows for the same player
 * with different icons count as equal.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.eval.RuleIcon;

/**
 * A player row of the players summary: the player and the rule icon the player's statistics
 * earned, or null when none. Text, equality and ordering come from the player.
 */
public class GameRecord implements Comparable<GameRecord> {

    private final PlayerRef playerRef;
    private final RuleIcon ruleIcon;

    public GameRecord(PlayerRef playerRef, RuleIcon ruleIcon) {
        this.playerRef = playerRef;
        this.ruleIcon = ruleIcon;
    }

    public PlayerRef getPlayerRef() {
        return playerRef;
    }

    public RuleIcon getRuleIcon() {
        return ruleIcon;
    }

    @Override
    public int compareTo(GameRecord o) {
        return playerRef.compareByPlayer(o.playerRef);
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares the players behind the references through getPlayer, not the PlayerRef
        // objects themselves.
        return o instanceof GameRecord other && playerRef.getPlayer().equals(other.playerRef.getPlayer());
    }

    @Override
    public int hashCode() {
        return playerRef.hashCode();
    }

    @Override
    public String toString() {
        return playerRef.toString();
    }
}
