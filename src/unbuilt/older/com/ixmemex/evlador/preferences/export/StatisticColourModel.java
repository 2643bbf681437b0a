/*
 * Pairs one HUDStatistic with a list of ColorMark entries; both are held by reference and are null
 * until set.
 */
package com.ixmemex.evlador.preferences.export;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.color.ColorMark;

import java.util.List;

/**
 * The annotation only silences the IDE inspection that flags declarations with no usages; it has
 * no effect at compile or run time.
 */
@SuppressWarnings("UnusedDeclaration")
public class StatisticColourModel {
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
