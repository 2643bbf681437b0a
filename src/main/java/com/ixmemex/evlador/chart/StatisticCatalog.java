/*
 * Builds the chart's statistic menu as a flat list of Entry objects, made new on each call.
 * entries adds the statistics in fixed groups through add, which drops any statistic that
 * MajorVersionGate rejects. The group headings are added directly, so they always appear. An Entry
 * with a null statistic is a heading, and callers tell the two kinds apart with isHeader or
 * isHeading, which give the same answer.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.statistics.MajorVersionGate;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics a custom chart offers, in menu order: the money and hand counts first, then the
 * preflop, steal and postflop groups, each under a heading. Statistics this build may not show
 * are left out.
 */
public final class StatisticCatalog {

    private StatisticCatalog() {
    }

    /**
     * @param includeNone whether the list starts with the empty statistic, for an optional second line
     */
    public static List<Entry> entries(boolean includeNone) {
        // The list is a new mutable ArrayList that the caller owns, so changing it never affects
        // later calls.
        List<Entry> entries = new ArrayList<>();
        if (includeNone) {
            // This goes through add, so even when includeNone is true the empty statistic is left
            // out if the gate rejects it.
            add(entries, ChartStatistic.NULL_STATISTIC);
        }
        add(entries, ChartStatistic.TOTAL_WINNINGS_CHART_STATISTIC, ChartStatistic.WINNINGS_PER_100_HANDS,
                ChartStatistic.SHOWDOWN_WINNINGS_CHART_STATISTIC, ChartStatistic.NON_SHOWDOWN_WINNINGS_CHART_STATISTIC,
                ChartStatistic.TOTAL_WINNINGS_BB_CHART_STATISTIC, ChartStatistic.BIG_BLINDS_PER_100_HANDS,
                ChartStatistic.RAKE_PAID_CHART_STATISTIC, ChartStatistic.HANDS_PLAYED);
        // Headings skip the gate, so a group whose statistics are all rejected still shows its
        // heading with nothing under it. For example, STEAL stands alone when neither steal
        // statistic passes.
        entries.add(new Entry(StatisticCategory.PREFLOP.toString(), null));
        add(entries, ChartStatistic.VPIP, ChartStatistic.PRE_FLOP_RAISE, ChartStatistic.FLOPS_SEEN,
                ChartStatistic.CALLED_PRE_FLOP_RAISE, ChartStatistic.UNOPENED_PREFLOP_RAISE, ChartStatistic.THREE_BET,
                ChartStatistic.FOUR_BET, ChartStatistic.CALLED_TO_THREE_BET, ChartStatistic.FOLDED_TO_THREE_BET,
                ChartStatistic.FOLDED_TO_FOUR_BET, ChartStatistic.SQUEEZE_BET);
        entries.add(new Entry(StatisticCategory.STEAL.toString(), null));
        add(entries, ChartStatistic.BLIND_STEAL_ATTEMPTS, ChartStatistic.FOLDED_BIG_BLIND_TO_STEAL_PERCENTAGE);
        entries.add(new Entry(StatisticCategory.POSTFLOP.toString(), null));
        add(entries, ChartStatistic.AGGRESSION_FREQUENCY, ChartStatistic.CHECK_RAISED, ChartStatistic.CHECK_FOLDED,
                ChartStatistic.CONTINUATION_BET, ChartStatistic.FOLDED_TO_CONTINUATION_BET,
                ChartStatistic.CONTINUATION_BET_THREEBET_POT, ChartStatistic.DONK_BET_FLOP,
                ChartStatistic.WENT_TO_SHOWDOWN, ChartStatistic.WON_AT_SHOWDOWN, ChartStatistic.WON_WITHOUT_SHOWDOWN);
        return entries;
    }

    /**
     * Keeps the order of the arguments and labels each accepted statistic with its own title.
     */
    private static void add(List<Entry> entries, ChartStatistic... statistics) {
        for (ChartStatistic statistic : statistics) {
            if (MajorVersionGate.isSupported(statistic)) {
                entries.add(new Entry(statistic.getTitle(), statistic));
            }
        }
    }

    /** A heading, or a statistic with its title. */
    public static final class Entry {
        private final String label;
        private final ChartStatistic statistic;

        Entry(String label, ChartStatistic statistic) {
            this.label = label;
            this.statistic = statistic;
        }

        /**
         * A null statistic is what marks a heading, because add gives every statistic entry its
         * constant.
         */
        public boolean isHeader() {
            return statistic == null;
        }

        public boolean isHeading() {
            return isHeader();
        }

        /**
         * Returns the same label as getLabel, for headings and statistics alike.
         */
        public String getHeaderTitle() {
            return label;
        }

        public String getLabel() {
            return label;
        }

        public ChartStatistic getStatistic() {
            return statistic;
        }
    }
}
