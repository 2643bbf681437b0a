/*
 * Mutable holder for one summary line about tables: network, name, player range, stake range, a
 * label and a count. It has only the default constructor, so the ints start at 0 and the
 * references start at null until their setters run. Nothing checks that the minimums stay at or
 * below the maximums.
 */
package com.ixmemex.evlador.model;

import com.evlador.parser.model.PokerNetwork;

public class TableSummary {

    private PokerNetwork network;
    private String name;
    /**
     * minPlayers and maxPlayers are set independently, so a caller can leave them in either order.
     */
    private int minPlayers;
    private int maxPlayers;
    private String label;
    /**
     * minStake and maxStake likewise take any pair of ints without checks.
     */
    private int minStake;
    private int maxStake;
    private int count;

    public int getMinPlayers() {
        return minPlayers;
    }

    public void setMinPlayers(int minPlayers) {
        this.minPlayers = minPlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getMinStake() {
        return minStake;
    }

    public void setMinStake(int minStake) {
        this.minStake = minStake;
    }

    public int getMaxStake() {
        return maxStake;
    }

    public void setMaxStake(int maxStake) {
        this.maxStake = maxStake;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    public void setNetwork(PokerNetwork network) {
        this.network = network;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
