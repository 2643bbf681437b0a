/*
 * Mutable bean with only the default constructor, so all three fields start null. The network is
 * kept as plain text, and the slot is an Integer so a missing label can stay null.
 */
package com.ixmemex.evlador.preferences.export;

/**
 * The colour label of one player in the exported preferences: the network's text, the player's
 * name and the label slot.
 */
public class PlayerColourLabelModel {

    private String casino;
    private String name;
    private Integer label;

    public String getCasino() {
        return casino;
    }

    public void setCasino(String casino) {
        this.casino = casino;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLabel() {
        return label;
    }

    public void setLabel(Integer label) {
        this.label = label;
    }
}
