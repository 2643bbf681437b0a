/*
 * Holds the editable values for one tournament entry as a plain mutable bean: each field has a
 * getter and setter that store and return the value with no checks or conversion.
 * RecordEditController fills one from a database record, hands it to the editor dialog, and reads
 * it back when saving.
 */
package com.ixmemex.evlador.gui;

import com.evlador.parser.model.PokerNetwork;

public class GameRecord {

    private PokerNetwork network;
    private String name;
    /**
     * The int counters start at zero and the network, name and notes references start as null
     * until a setter runs; negative values are kept as given.
     */
    private int chipCount;
    private int seatNumber;
    private String notes;
    private int rebuys;
    private int addOns;
    private int bustouts;

    public int getChipCount() {
        return chipCount;
    }

    public void setChipCount(int chipCount) {
        this.chipCount = chipCount;
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(int seatNumber) {
        this.seatNumber = seatNumber;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getRebuys() {
        return rebuys;
    }

    public void setRebuys(int rebuys) {
        this.rebuys = rebuys;
    }

    public int getAddOns() {
        return addOns;
    }

    public void setAddOns(int addOns) {
        this.addOns = addOns;
    }

    public int getBustouts() {
        return bustouts;
    }

    public void setBustouts(int bustouts) {
        this.bustouts = bustouts;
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
