package com.ixmemex.evlador.web;

import com.ixmemex.evlador.comparetoself.CompareToSelfOption;
import com.ixmemex.evlador.hud.HUDScale;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * The rows of the global comparison: each comparable statistic with its HUD statistic, its
 * category and how the player's own value is read, rows of one category next to each other.
 */
final class ComparisonRows {

    private ComparisonRows() {
    }

    /** The rows for a table type; the money won per 100 hands is compared for ring games only. */
    static List<Row> rows(TableType tableType) {
        List<Row> rows = new ArrayList<>();
        add(rows, CompareToSelfOption.TAKE_PER_100_BBS, HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS, PlayerStatistics::getAverageTakePer100BB);
        if (tableType == TableType.RING_GAMES) {
            rows.add(new Row(CompareToSelfOption.TAKE_PER_100_HANDS, StatisticCategory.SUMMARY, null, s -> s.getWinningsPer100Hands() / 100.0));
        }
        add(rows, CompareToSelfOption.VPIP, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT, PlayerStatistics::getVpipPercent);
        add(rows, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, HUDStatistic.PREFLOP_RAISED_PERCENTAGE, PlayerStatistics::getPreflopRaisePercent);
        add(rows, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, HUDStatistic.FLOPS_SEEN_PERCENTAGE, PlayerStatistics::getFlopSeenPercent);
        add(rows, CompareToSelfOption.PREFLOP_CALLED_PERCENTAGE, HUDStatistic.PREFLOP_CALLED_PERCENTAGE, PlayerStatistics::getCalledPreflopRaisePercent);
        add(rows, CompareToSelfOption.PREFLOP_THREE_BET_PERCENTAGE, HUDStatistic.THREE_BET_PERCENTAGE, PlayerStatistics::getThreeBetPercent);
        add(rows, CompareToSelfOption.SQUEEZE_BET_PREFLOP, HUDStatistic.SQUEEZE_BET_PREFLOP, PlayerStatistics::getSqueezeBetPercent);
        add(rows, CompareToSelfOption.BLIND_STEAL_PERCENTAGE, HUDStatistic.BLIND_STEAL_PERCENTAGE, PlayerStatistics::getBlindStealPercent);
        add(rows, CompareToSelfOption.AGGRESSION_FACTOR, HUDStatistic.AGGRESSION_FACTOR, PlayerStatistics::getAggressionFactor);
        add(rows, CompareToSelfOption.AGGRESSION_FREQUENCY, HUDStatistic.AGGRESSION_FREQUENCY, PlayerStatistics::getAggressionFrequency);
        add(rows, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, HUDStatistic.CHECK_RAISED_PERCENTAGE, PlayerStatistics::getCheckRaisedPercent);
        add(rows, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, HUDStatistic.CHECK_FOLDED_PERCENTAGE, PlayerStatistics::getCheckFoldedPercent);
        add(rows, CompareToSelfOption.WENT_TO_SHOWDOWN, HUDStatistic.WENT_TO_SHOWDOWN, PlayerStatistics::getWentToShowdownPercent);
        add(rows, CompareToSelfOption.WON_AT_SHOWDOWN, HUDStatistic.WON_AT_SHOWDOWN, PlayerStatistics::getWonAtShowdownPercent);
        add(rows, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, HUDStatistic.WON_WITHOUT_SHOWDOWN, PlayerStatistics::getWonWithoutShowdownPercent);
        // A stable sort, so rows keep their order within a category.
        rows.sort(Comparator.comparing(Row::getCategory));
        return rows;
    }

    private static void add(List<Row> rows, CompareToSelfOption option, HUDStatistic statistic,
                            ToDoubleFunction<PlayerStatistics<?>> value) {
        rows.add(new Row(option, statistic.getCategory(), statistic, value));
    }

    /** The number of hands the statistics cover. */
    static long handCount(PlayerStatistics<?> statistics) {
        return statistics.getHandCount();
    }

    /**
     * Where the player's value lies between the losing players' figure (0) and the winning
     * players' (1), kept within 0 to 1; 0.5 when the two figures are equal.
     */
    static double position(double mine, double winning, double losing) {
        if (winning == losing) {
            return 0.5;
        }
        return Math.max(0, Math.min(1, (mine - losing) / (winning - losing)));
    }

    /** One compared statistic. */
    static final class Row {

        private final CompareToSelfOption option;
        private final StatisticCategory category;
        private final HUDStatistic hudStatistic;
        private final ToDoubleFunction<PlayerStatistics<?>> valueFunction;

        Row(CompareToSelfOption option, StatisticCategory category, HUDStatistic hudStatistic,
            ToDoubleFunction<PlayerStatistics<?>> valueFunction) {
            this.option = option;
            this.category = category;
            this.hudStatistic = hudStatistic;
            this.valueFunction = valueFunction;
        }

        CompareToSelfOption getOption() {
            return option;
        }

        StatisticCategory getCategory() {
            return category;
        }

        String getLabel() {
            return option.toString();
        }

        /** The HUD statistic of the row, or null for one the HUD does not show. */
        HUDStatistic getHudStatistic() {
            return hudStatistic;
        }

        ToDoubleFunction<PlayerStatistics<?>> getValueFunction() {
            return valueFunction;
        }

        boolean isPercent() {
            return hudStatistic != null && hudStatistic.getScale() == HUDScale.PERCENTAGE;
        }
    }
}
