/*
 * Holds HUD colour preferences: one default StatisticColourModel, a list of per-statistic colour
 * models, and an Integer threshold. All three start null, and the setters store whatever they are
 * given.
 */
package com.ixmemex.evlador.preferences.export;

import java.util.List;

public class HudColoursPreferencesModel {

    private StatisticColourModel defaultStatisticColorModel;
    private List<StatisticColourModel> statSpecificColorModels;
    /**
     * An Integer, so null here means no threshold was set, which is distinct from zero.
     */
    private Integer colorThreshold;

    public StatisticColourModel getDefaultStatisticColorModel() {
        return defaultStatisticColorModel;
    }

    public void setDefaultStatisticColorModel(StatisticColourModel defaultStatisticColorModel) {
        this.defaultStatisticColorModel = defaultStatisticColorModel;
    }

    public void setColorThreshold(Integer colorThreshold) {
        this.colorThreshold = colorThreshold;
    }

    public Integer getColorThreshold() {
        return colorThreshold;
    }

    public List<StatisticColourModel> getStatSpecificColorModels() {
        return statSpecificColorModels;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list are visible through
     * getStatSpecificColorModels.
     */
    public void setStatSpecificColorModels(List<StatisticColourModel> statSpecificColorModels) {
        this.statSpecificColorModels = statSpecificColorModels;
    }

}
