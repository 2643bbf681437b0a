/*
 * Holds the HUD player-icon settings (a threshold, a recent-hands count, icon rule sets and
 * colour-label data) as a plain bean with getters and setters.
 */
package com.ixmemex.evlador.preferences.export;

import java.util.List;

public class HudPlayerIconsPreferencesModel {

    /**
     * Boxed Integer fields stay null until set, so a reader must expect null for an unset value
     * rather than zero.
     */
    private Integer iconThreshold;
    private Integer iconRecentHands;
    /**
     * Lists are stored and returned as the same reference, with no copy, so changes made through a
     * getter's result reach this model.
     */
    private List<IconRuleSetModel> ruleSets;
    private List<String> colourLabelNames;
    private List<PlayerColourLabelModel> colourLabels;

    public Integer getIconRecentHands() {
        return iconRecentHands;
    }

    public void setIconRecentHands(Integer iconRecentHands) {
        this.iconRecentHands = iconRecentHands;
    }

    public List<String> getColourLabelNames() {
        return colourLabelNames;
    }

    public void setColourLabelNames(List<String> colourLabelNames) {
        this.colourLabelNames = colourLabelNames;
    }

    public List<PlayerColourLabelModel> getColourLabels() {
        return colourLabels;
    }

    public void setColourLabels(List<PlayerColourLabelModel> colourLabels) {
        this.colourLabels = colourLabels;
    }

    public Integer getIconThreshold() {
        return iconThreshold;
    }

    public void setIconThreshold(Integer iconThreshold) {
        this.iconThreshold = iconThreshold;
    }

    public List<IconRuleSetModel> getRuleSets() {
        return ruleSets;
    }

    public void setRuleSets(List<IconRuleSetModel> ruleSets) {
        this.ruleSets = ruleSets;
    }
}
