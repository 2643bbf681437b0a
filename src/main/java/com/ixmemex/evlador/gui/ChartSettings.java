/*
 * Mutable holder for a chart's network, bankroll, table and session names, winnings, rake, hand
 * count, duration and active flag. One constructor takes every field, and plain getters and
 * setters read or replace them without validation or unit conversion.
 */
package com.ixmemex.evlador.gui;

import com.evlador.parser.model.PokerNetwork;

public class ChartSettings {
    /**
     * None of the fields is final, so any code holding a reference can change them after
     * construction, and every holder of the same instance sees that change.
     */
    private PokerNetwork network;
    private long bankroll;
    private String tableName;
    private String sessionName;
    private long winnings;
    private long rake;
    private long hands;
    private long duration;
    private boolean active;

    /**
     * Stores each argument as given, with no null checks. The network and the two names may
     * therefore be null, and getters return them unchanged.
     */
    public ChartSettings(PokerNetwork network, long bankroll, String tableName, String sessionName, long winnings, long rake, long hands, long duration, boolean active) {
        this.network = network;
        this.bankroll = bankroll;
        this.tableName = tableName;
        this.sessionName = sessionName;
        this.winnings = winnings;
        this.rake = rake;
        this.hands = hands;
        this.duration = duration;
        this.active = active;
    }

    /**
     * The getters return the stored field directly and the setters overwrite it. Setting a value
     * here alters nothing else in this class.
     */
    public PokerNetwork getNetwork() {
        return network;
    }

    public void setNetwork(PokerNetwork network) {
        this.network = network;
    }

    public long getBankroll() {
        return bankroll;
    }

    public void setBankroll(long bankroll) {
        this.bankroll = bankroll;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public long getWinnings() {
        return winnings;
    }

    public void setWinnings(long winnings) {
        this.winnings = winnings;
    }

    public long getRake() {
        return rake;
    }

    public void setRake(long rake) {
        this.rake = rake;
    }

    public long getHands() {
        return hands;
    }

    public void setHands(long hands) {
        this.hands = hands;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
