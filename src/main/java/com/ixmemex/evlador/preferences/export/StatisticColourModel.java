/*
 * Pairs one HUD statistic with its list of colour marks as a simple bean.
 */
package com.ixmemex.evlador.preferences.export;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.colors.ColorMark;

import java.util.List;

public class StatisticColourModel {
    
    /**
     * Both fields are null until set, and the list is kept as the same reference that was passed
     * in.
     */
    private HUDStatistic statistic;
    private List<ColorMark> colorMarks;

    public void setStatistic(HUDStatistic statistic) {
        this.statistic = statistic;
    }

    public HUDStatistic getStatistic() {
        return statistic;
    }

    public void setColorMarks(List<ColorMark> colorMarks) {
        this.colorMarks = colorMarks;
    }

    public List<ColorMark> getColorMarks() {
        return colorMarks;
    }
}
