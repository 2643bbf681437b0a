/*
 * Holds an Integer iconThreshold and a list of IconRuleSetModel, so the rules nest three levels
 * deep: this list, then each set's list, then each IconRuleModel.
 */
package com.ixmemex.evlador.preferences.export;

import java.util.List;

public class HudPlayerIconsPreferencesModel {
    private Integer iconThreshold;
    private List<IconRuleSetModel> ruleSets;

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
