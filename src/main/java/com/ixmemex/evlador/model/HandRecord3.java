/*
 * Mutable record of one parsed hand: the network, the hand id, the table and file it came from,
 * its start and end times, a duration, a last-modified stamp and a completeness flag. Every field
 * is set through the constructor and can later be changed through a plain setter. Nothing here
 * validates or links fields to each other.
 */
package com.ixmemex.evlador.model;

import com.evlador.parser.model.PokerNetwork;

public class HandRecord3 {

    private PokerNetwork network;
    private long handId;
    private String tableName;
    private String fileName;
    private long startMillis;
    private long endMillis;
    /**
     * Stored as given; it is not derived from startMillis and endMillis, so changing either of
     * those leaves it unchanged.
     */
    private long duration;
    /**
     * Held apart from the hand's own times, so updating it never touches startMillis or endMillis.
     */
    private long lastModified;
    private boolean complete;

    /**
     * Takes every field in order with no null or range checks, so network, tableName and fileName
     * may be null.
     */
    public HandRecord3(PokerNetwork network, long handId, String tableName, String fileName, long startMillis, long endMillis, long duration, long lastModified, boolean complete) {
        this.network = network;
        this.handId = handId;
        this.tableName = tableName;
        this.fileName = fileName;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.duration = duration;
        this.lastModified = lastModified;
        this.complete = complete;
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    public void setNetwork(PokerNetwork network) {
        this.network = network;
    }

    public long getHandId() {
        return handId;
    }

    public void setHandId(long handId) {
        this.handId = handId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
