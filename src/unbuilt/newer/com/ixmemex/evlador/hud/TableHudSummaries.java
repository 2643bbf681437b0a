/*
 * Holds the HUD summaries for one table: per-player and table summaries keyed by Integer, plus the
 * poker network. Reads and replacement of the player map go through a private lock, and
 * getSummaryList hands out a copy of its values.
 */
package com.ixmemex.evlador.hud;

import com.google.common.collect.Lists;
import com.evlador.parser.model.PokerNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TableHudSummaries {

    private final PokerNetwork network;
    private Map<Integer, PlayerHudSummary> playerSummaries;
    private Map<Integer, PlayerHudSummary> tableSummaries;
    private final Object lock = new Object();

    /**
     * Starts with an empty player map, while the network and the table summaries stay null.
     */
    public TableHudSummaries() {
        this.playerSummaries = new HashMap<>();
        this.network = null;
    }

    public TableHudSummaries(PokerNetwork network, Map<Integer, PlayerHudSummary> playerHUDSummaries, Map<Integer, PlayerHudSummary> tableHUDSummaries) {
        this.network = network;
        // Throws NullPointerException when the player map is null; the table map may be null.
        this.playerSummaries = Objects.requireNonNull(playerHUDSummaries);
        this.playerSummaries = playerHUDSummaries;
        this.tableSummaries = tableHUDSummaries;
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    public List<PlayerHudSummary> getSummaryList() {
        synchronized (lock) {
            // Builds a new list on each call, so callers can change it without touching the held
            // map.
            return Lists.newArrayList(playerSummaries.values());
        }
    }

    public Map<Integer, PlayerHudSummary> getTableSummaries() {
        return tableSummaries;
    }

    public Map<Integer, PlayerHudSummary> getPlayerSummaries() {
        synchronized (lock) {
            // Returns the held map itself, not a copy.
            return playerSummaries;
        }
    }

    @Override
    public String toString() {
        return "TableHUDSummaries{" +
                ", playerHUDSummaries=" + playerSummaries +
                '}';
    }

    /**
     * Replaces the whole player map under the lock; later getSummaryList calls copy from the new
     * map.
     */
    public void setPlayerSummaries(Map<Integer, PlayerHudSummary> playerHUDSummaries) {
        synchronized (lock) {
            this.playerSummaries = playerHUDSummaries;
        }
    }
}
