/*
 * Represents an immutable pairing of a HUD statistic with its color marks, which are kept sorted
 * by threshold from highest to lowest. Instances come only from the of factories. The constructor
 * copies the input, sorts the copy and freezes it, so the caller's list is never reordered, and
 * later changes to it do not reach this set. The with methods return new instances. equals and
 * hashCode compare the statistic and the sorted mark list.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.color.ColorMark;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class StatisticSet {

    private final List<ColorMark> statistics; // must be sorted, descending on threshold
    private final HUDStatistic statistic;

    private StatisticSet(final HUDStatistic statistic, final List<ColorMark> statistics) {
        this.statistic = statistic;
        // Sorting a copy leaves the caller's list untouched and also works when that list is
        // unmodifiable.
        final List<ColorMark> copy = Lists.newArrayList(statistics);
        sortDescending(copy);
        this.statistics = ImmutableList.copyOf(copy);
    }

    public static StatisticSet of(final HUDStatistic statistic, final List<ColorMark> statistics) {
        return new StatisticSet(statistic, statistics);
    }

    public static StatisticSet of(final HUDStatistic statistic, final ColorMark... statistics) {
        return new StatisticSet(statistic, Lists.newArrayList(statistics));
    }

    public List<ColorMark> getStatistics() {
        return statistics;
    }

    public HUDStatistic getStatistic() {
        return statistic;
    }

    public StatisticSet withStatistics(final List<ColorMark> statistics) {
        return StatisticSet.of(statistic, statistics);
    }

    public StatisticSet withStatistic(final HUDStatistic statistic) {
        // The marks are already sorted, so re-sorting them in the new instance leaves their order
        // as it is.
        return StatisticSet.of(statistic, statistics);
    }

    private void sortDescending(final List<ColorMark> statistics) {
        // Swapping the arguments gives descending order, so thresholds 10, 30, 20 become 30, 20,
        // 10. Marks with equal thresholds keep their input order, because Collections.sort is
        // stable.
        Collections.sort(statistics, (o1, o2) -> Doubles.compare(o2.getThreshold(), o1.getThreshold()));
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final StatisticSet that = (StatisticSet) o;
        // Since both lists are sorted, sets built from the same marks in a different input order
        // compare equal, unless tied thresholds end up ordered differently.
        return statistic == that.statistic &&
            Objects.equals(statistics, that.statistics);
    }

    @Override
    public int hashCode() {
        return Objects.hash(statistic, statistics);
    }

}
