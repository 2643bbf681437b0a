/*
 * Builds the fixed list of per-statistic colour rules that ColorRuleSettings returns when no
 * stat-specific settings are saved. Each rule pairs one HUDStatistic with ColorMarks built from a
 * ColorPalette colour and a threshold. Statistics from HUDStatistic's VPIP, PFR and aggression
 * groups share one set of marks per group. The list is built once, when the class is initialised.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.color.ColorMark;
import com.ixmemex.evlador.color.ColorPalette;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class DefaultColorRules {

    /**
     * Built during class initialisation; every caller of getDefaultRules gets this same immutable
     * instance.
     */
    private static final ImmutableList<StatisticSet> defaultRules = createDefaultRules();

    @NotNull
    private static ImmutableList<StatisticSet> createDefaultRules() {
        List<StatisticSet> rules = new ArrayList<StatisticSet>();

        // Every rule in this list has three marks, with thresholds rising from 0, for example 0,
        // 22 and 35 here.
        rules.add(StatisticSet.of(HUDStatistic.FLOPS_SEEN_PERCENTAGE, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 22), new ColorMark(ColorPalette.SALMON, 35)));
        // Each statistic in the group gets its own rule with identical marks, so the list's length
        // depends on the size of these groups.
        for (HUDStatistic stat : HUDStatistic.getVpipSet()) {
            rules.add(StatisticSet.of(stat, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 22), new ColorMark(ColorPalette.SALMON, 35)));
        }
        for (HUDStatistic stat : HUDStatistic.getPfrSet()) {
            rules.add(StatisticSet.of(stat, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 22), new ColorMark(ColorPalette.SALMON, 35)));
        }
        // Aggression statistics use higher thresholds, 40 and 70 in place of the 22 and 35 used
        // for the VPIP and PFR groups.
        for (HUDStatistic stat : HUDStatistic.getAggressionSet()) {
            rules.add(StatisticSet.of(stat, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 40), new ColorMark(ColorPalette.SALMON, 70)));
        }
        rules.add(StatisticSet.of(HUDStatistic.BLIND_STEAL_PERCENTAGE, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 30), new ColorMark(ColorPalette.SALMON, 50)));
        rules.add(StatisticSet.of(HUDStatistic.CHECK_RAISED_PERCENTAGE, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 10), new ColorMark(ColorPalette.SALMON, 25)));
        // This rule and the fold-to, M_RATIO and SS_ABILITY rules run from SALMON at 0 to
        // LIGHT_GREEN at the top. This is the reverse of the LIGHT_GREEN-to-SALMON order used by
        // most other rules.
        rules.add(StatisticSet.of(HUDStatistic.CHECK_FOLDED_PERCENTAGE, new ColorMark(ColorPalette.SALMON, 0), new ColorMark(ColorPalette.YELLOW, 80), new ColorMark(ColorPalette.LIGHT_GREEN, 90)));
        rules.add(StatisticSet.of(HUDStatistic.WENT_TO_SHOWDOWN, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 30), new ColorMark(ColorPalette.SALMON, 50)));
        rules.add(StatisticSet.of(HUDStatistic.WON_AT_SHOWDOWN, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 45), new ColorMark(ColorPalette.SALMON, 70)));
        rules.add(StatisticSet.of(HUDStatistic.WON_WITHOUT_SHOWDOWN, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 28), new ColorMark(ColorPalette.SALMON, 40)));
        rules.add(StatisticSet.of(HUDStatistic.THREE_BET_PERCENTAGE, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 10), new ColorMark(ColorPalette.SALMON, 25)));
        rules.add(StatisticSet.of(HUDStatistic.FOUR_BET_PERCENTAGE, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 10), new ColorMark(ColorPalette.SALMON, 25)));
        // The only rule here whose top mark is LIGHT_CYAN rather than SALMON or LIGHT_GREEN.
        rules.add(StatisticSet.of(HUDStatistic.PREFLOP_CALLED_PERCENTAGE, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 15), new ColorMark(ColorPalette.LIGHT_CYAN, 35)));
        rules.add(StatisticSet.of(HUDStatistic.FOLDED_BIG_BLIND_TO_STEAL_PERCENTAGE, new ColorMark(ColorPalette.SALMON, 0), new ColorMark(ColorPalette.YELLOW, 40), new ColorMark(ColorPalette.LIGHT_GREEN, 60)));
        rules.add(StatisticSet.of(HUDStatistic.FOLDED_TO_THREE_BET, new ColorMark(ColorPalette.SALMON, 0), new ColorMark(ColorPalette.YELLOW, 40), new ColorMark(ColorPalette.LIGHT_GREEN, 75)));
        rules.add(StatisticSet.of(HUDStatistic.FOLDED_TO_FOUR_BET, new ColorMark(ColorPalette.SALMON, 0), new ColorMark(ColorPalette.YELLOW, 40), new ColorMark(ColorPalette.LIGHT_GREEN, 75)));
        rules.add(StatisticSet.of(HUDStatistic.CONTINUATION_BET_FLOP, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 40), new ColorMark(ColorPalette.SALMON, 65)));
        rules.add(StatisticSet.of(HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_FLOP, new ColorMark(ColorPalette.SALMON, 0), new ColorMark(ColorPalette.YELLOW, 35), new ColorMark(ColorPalette.LIGHT_GREEN, 65)));
        rules.add(StatisticSet.of(HUDStatistic.CONTINUATION_BET_TURN, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 40), new ColorMark(ColorPalette.SALMON, 65)));
        rules.add(StatisticSet.of(HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_TURN, new ColorMark(ColorPalette.SALMON, 0), new ColorMark(ColorPalette.YELLOW, 35), new ColorMark(ColorPalette.LIGHT_GREEN, 65)));
        // Thresholds 6 and 20, with SALMON at 0 and LIGHT_GREEN at the top.
        rules.add(StatisticSet.of(HUDStatistic.M_RATIO, new ColorMark(ColorPalette.SALMON, 0), new ColorMark(ColorPalette.YELLOW, 6), new ColorMark(ColorPalette.LIGHT_GREEN, 20)));
        rules.add(StatisticSet.of(HUDStatistic.DONK_BET, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 22), new ColorMark(ColorPalette.SALMON, 35)));
        rules.add(StatisticSet.of(HUDStatistic.SQUEEZE_BET_PREFLOP, new ColorMark(ColorPalette.LIGHT_GREEN, 0), new ColorMark(ColorPalette.YELLOW, 22), new ColorMark(ColorPalette.SALMON, 35)));

        // Added whatever the authentication state. Its marks (SALMON 0, YELLOW 60, LIGHT_GREEN 75)
        // equal those of ColorRuleSettings' built-in default rule when authenticated.
        rules.add(StatisticSet.of(HUDStatistic.SS_ABILITY, new ColorMark(ColorPalette.SALMON, 0), new ColorMark(ColorPalette.YELLOW, 60), new ColorMark(ColorPalette.LIGHT_GREEN, 75)));

        // Copying into an ImmutableList means callers cannot change the shared defaults.
        return ImmutableList.copyOf(rules);
    }

    public static ImmutableList<StatisticSet> getDefaultRules() {
        return defaultRules;
    }
}
