/*
 * Holds one table's player HUD summaries keyed by integer, together with the poker network. The
 * map reference can be swapped, and the lock guards every read or write of that reference except
 * in toString.
 */
package com.ixmemex.evlador.hud;

import com.google.common.collect.Lists;
import com.evlador.parser.model.PokerNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TableHudSummaries {

    private Map<Integer, PlayerHudSummary> summaryMap;

    private final PokerNetwork pokerNetwork;

    private final Object lock = new Object();

    /**
     * Starts with an empty mutable map and a null network.
     */
    public TableHudSummaries() {
        summaryMap = new HashMap<>();
        pokerNetwork = null;
    }

    public TableHudSummaries(PokerNetwork pokerNetwork, Map<Integer, PlayerHudSummary> summaryMap) {
        this.pokerNetwork = pokerNetwork;
        this.summaryMap = Objects.requireNonNull(summaryMap);
    }

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    /**
     * The values are copied under the lock, so callers get a list that a later setSummaryMap
     * cannot change.
     */
    public List<PlayerHudSummary> getSummaryList() {
        synchronized (lock) {
            return Lists.newArrayList(summaryMap.values());
        }
    }

    /**
     * Returns the live map rather than a copy, so the lock covers only reading the reference and
     * not later use of the map.
     */
    public Map<Integer, PlayerHudSummary> getSummaryMap() {
        synchronized (lock) {
            return summaryMap;
        }
    }

    @Override
    public String toString() {
        return "TableHUDSummaries{, playerHUDSummaries=" + summaryMap + '}';
    }

    /**
     * Replaces the whole map reference; no null check is made here, unlike in the two-argument
     * constructor.
     */
    public void setSummaryMap(Map<Integer, PlayerHudSummary> summaryMap) {
        synchronized (lock) {
            this.summaryMap = summaryMap;
        }
    }

}
