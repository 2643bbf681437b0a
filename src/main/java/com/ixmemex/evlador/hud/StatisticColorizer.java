/*
 * Picks a display color for a HUD statistic from configured color sets, each set holding color
 * marks with thresholds.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.color.ColorMark;
import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.Hand;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.util.List;

public class StatisticColorizer {

    /**
     * Only the first set whose statistic matches is considered. With a threshold of 30, a sample
     * of 12 falls back to the catch-all set, unless the statistic is M_RATIO, which ignores the
     * sample size. The catch-all set's own statistic supplies the value.
     */
    public static Color colorFor(long sampleSize, HUDStatistic hudStatistic, int threshold, ImmutableList<StatisticSet> statisticSets, StatisticSet catchAllStatisticSet, PlayerStatistics stats, Hand hand, SharkScopePlayerInfo sharkScope) {
        for (StatisticSet statisticSet : statisticSets) {
            if (statisticSet.getStatistic().equals(hudStatistic)) {
                if (sampleSize >= threshold || hudStatistic.equals(HUDStatistic.M_RATIO)) {
                    return thresholdColor(statisticSet, stats, hand, sharkScope);
                } else {
                    break;
                }
            }
        }
        return thresholdColor(catchAllStatisticSet, stats, hand, sharkScope);
    }

    @NotNull
    private static Color thresholdColor(StatisticSet statisticSet, PlayerStatistics stats, Hand hand, SharkScopePlayerInfo sharkScope) {
        double statisticValue = statisticSet.getStatistic().getValue(stats, hand, sharkScope);
        List<ColorMark> statistics = statisticSet.getStatistics();
        for (ColorMark mark : statistics) {
            if (statisticValue >= mark.getThreshold()) {
                return mark.getColor();
            }
        }
        return statistics.get(statistics.size() - 1).getColor();
    }

}
