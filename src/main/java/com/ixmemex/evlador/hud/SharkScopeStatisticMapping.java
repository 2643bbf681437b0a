/*
 * Ties each SharkScope-backed HUD statistic to a SharkScope statistic name and value type, and
 * reads that statistic from a player's SharkScope info as a number or as formatted text. A static
 * table, built on the first forStatistic call and then held as an immutable copy, serves the
 * lookups; a statistic with no entry yields null. The numeric readers return NaN for a missing
 * summary or missing SharkScope info, and the text reader for summaries returns an empty string
 * for a null summary.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.SharkScopeStatisticType;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

public class SharkScopeStatisticMapping {

    /**
     * Passed with the name to both getNumber and getFormatted, so it affects numeric and formatted
     * reads alike.
     */
    private final SharkScopeStatisticType statisticType;
    /**
     * The lookup name passed unchanged to SharkScopePlayerInfo; changing its spelling changes what
     * is looked up.
     */
    private final String sharkScopeName;

    public SharkScopeStatisticMapping(String sharkScopeName, SharkScopeStatisticType statisticType) {
        this.sharkScopeName = sharkScopeName;
        this.statisticType = statisticType;
    }

    /**
     * A null summary yields NaN rather than an exception, and a summary whose SharkScope info is
     * null also ends as NaN through the next overload.
     */
    public double valueFor(PlayerHudSummary playerHUDSummary) {
        if (playerHUDSummary == null) {
            return Double.NaN;
        }        
        return valueFor(playerHUDSummary.getSharkScope());
    }

    public double valueFor(SharkScopePlayerInfo statisticsSource) {
        if (statisticsSource == null) {
            return Double.NaN;
        }
        return statisticsSource.getNumber(sharkScopeName, statisticType);
    }

    /**
     * A null summary gives an empty string, but a non-null summary is passed on, so its SharkScope
     * info must not be null.
     */
    public String stringFor(PlayerHudSummary playerHUDSummary) {
        return playerHUDSummary == null ? "" : stringFor(playerHUDSummary.getSharkScope());
    }

    /**
     * There is no null check here, so callers must pass non-null SharkScope info.
     */
    public String stringFor(SharkScopePlayerInfo statisticsSource) {
        return statisticsSource.getFormatted(sharkScopeName, statisticType);
    }
    
    /**
     * Stays null until the first forStatistic call, and is then replaced by an immutable map.
     */
    private static Map<HUDStatistic, SharkScopeStatisticMapping> mappings = null;

    /**
     * Returns null for any HUD statistic absent from the table, so callers must handle a missing
     * mapping.
     */
    public static SharkScopeStatisticMapping forStatistic(HUDStatistic hudStatistic) {
        if (mappings == null) {
            initMappings();
        }
        return mappings.get(hudStatistic);
    }

    /**
     * Entries are collected in a HashMap and frozen at the end, so their insertion order has no
     * effect.
     */
    private static void initMappings() {
        Map<HUDStatistic, SharkScopeStatisticMapping> tempMappings = new HashMap<>();

        // Each entry pairs a HUD statistic with a SharkScope name and one of NUMBER, CURRENCY,
        // PERCENTAGE or TIMESTAMP as the value type.
        tempMappings.put(HUDStatistic.SS_ABILITY, new SharkScopeStatisticMapping("Ability", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_ACTIVE_DAYS, new SharkScopeStatisticMapping("ActiveDayCount", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_AV_ENTRANTS, new SharkScopeStatisticMapping("AvEntrants", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_AV_GAMES_PER_DAY, new SharkScopeStatisticMapping("AvGamesPerDay", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_AV_PROFIT, new SharkScopeStatisticMapping("AvProfit", SharkScopeStatisticType.CURRENCY));
        tempMappings.put(HUDStatistic.SS_AV_ROI, new SharkScopeStatisticMapping("AvROI", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_AV_STAKE, new SharkScopeStatisticMapping("AvStake", SharkScopeStatisticType.CURRENCY));
        tempMappings.put(HUDStatistic.SS_BEST_100_STREAK, new SharkScopeStatisticMapping("Best100StreakAvProfit", SharkScopeStatisticType.CURRENCY));
        tempMappings.put(HUDStatistic.SS_BEST_500_STREAK, new SharkScopeStatisticMapping("Best500StreakAvProfit", SharkScopeStatisticType.CURRENCY));
        tempMappings.put(HUDStatistic.SS_BREAK_EVEN_DAYS, new SharkScopeStatisticMapping("BreakEvenDays", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_CASHES, new SharkScopeStatisticMapping("Cashes", SharkScopeStatisticType.CURRENCY));
        tempMappings.put(HUDStatistic.SS_COUNT, new SharkScopeStatisticMapping("Count", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_ENTRIES, new SharkScopeStatisticMapping("Entries", SharkScopeStatisticType.NUMBER));
        // The lookup names of the five finish-position entries are used exactly as written.
        tempMappings.put(HUDStatistic.SS_FINISHES_EARLY, new SharkScopeStatisticMapping("FinshesEarly", SharkScopeStatisticType.PERCENTAGE));
        tempMappings.put(HUDStatistic.SS_FINISHES_EARLY_MIDDLE, new SharkScopeStatisticMapping("FinshesEarlyMiddle", SharkScopeStatisticType.PERCENTAGE));
        tempMappings.put(HUDStatistic.SS_FINISHES_LATE, new SharkScopeStatisticMapping("FinshesLate", SharkScopeStatisticType.PERCENTAGE));
        tempMappings.put(HUDStatistic.SS_FINISHES_MIDDLE, new SharkScopeStatisticMapping("FinshesMiddle", SharkScopeStatisticType.PERCENTAGE));
        tempMappings.put(HUDStatistic.SS_FINISHES_MIDDLE_LATE, new SharkScopeStatisticMapping("FinshesMiddleLate", SharkScopeStatisticType.PERCENTAGE));
        // The two date statistics use the TIMESTAMP type, and every other entry uses a numeric,
        // currency or percentage type.
        tempMappings.put(HUDStatistic.SS_FIRST_GAME_DATE, new SharkScopeStatisticMapping("FirstGameDate", SharkScopeStatisticType.TIMESTAMP));
        tempMappings.put(HUDStatistic.SS_ITM, new SharkScopeStatisticMapping("ITM", SharkScopeStatisticType.PERCENTAGE));
        tempMappings.put(HUDStatistic.SS_LAST_GAME_DATE, new SharkScopeStatisticMapping("LastGameDate", SharkScopeStatisticType.TIMESTAMP));
        tempMappings.put(HUDStatistic.SS_LOSING_DAYS, new SharkScopeStatisticMapping("LosingDays", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_MAXLOSINGSTREAK, new SharkScopeStatisticMapping("MaxLosingStreak", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_MAXCASHINGSTREAK, new SharkScopeStatisticMapping("MaxCashingStreak", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_MAXWINNINGSTREAK, new SharkScopeStatisticMapping("MaxWinningStreak", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_MOSTGAMESINDAY, new SharkScopeStatisticMapping("MostGamesInDay", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_PROFIT, new SharkScopeStatisticMapping("Profit", SharkScopeStatisticType.CURRENCY));
        tempMappings.put(HUDStatistic.SS_PTLBPOINTS, new SharkScopeStatisticMapping("PTLBPoints", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_RAKE, new SharkScopeStatisticMapping("Rake", SharkScopeStatisticType.CURRENCY));
        tempMappings.put(HUDStatistic.SS_STAKE, new SharkScopeStatisticMapping("Stake", SharkScopeStatisticType.CURRENCY));
        tempMappings.put(HUDStatistic.SS_TOTALROI, new SharkScopeStatisticMapping("TotalROI", SharkScopeStatisticType.PERCENTAGE));
        tempMappings.put(HUDStatistic.SS_TOURNAMENTWINS, new SharkScopeStatisticMapping("TournamentWins", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_TURBORATIO, new SharkScopeStatisticMapping("TurboRatio", SharkScopeStatisticType.PERCENTAGE));
        tempMappings.put(HUDStatistic.SS_WINNINGDAYS, new SharkScopeStatisticMapping("WinningDays", SharkScopeStatisticType.NUMBER));
        tempMappings.put(HUDStatistic.SS_WORST100STREAKAVPROFIT, new SharkScopeStatisticMapping("Worst100StreakAvProfit", SharkScopeStatisticType.CURRENCY));
        tempMappings.put(HUDStatistic.SS_WORST500STREAKAVPROFIT, new SharkScopeStatisticMapping("Worst500StreakAvProfit", SharkScopeStatisticType.CURRENCY));
        tempMappings.put(HUDStatistic.SS_PERCENTFIELDBEATEN, new SharkScopeStatisticMapping("PercentFieldBeaten", SharkScopeStatisticType.PERCENTAGE));

        // ImmutableMap.copyOf rejects null keys and values, and each entry here has neither.
        mappings = ImmutableMap.copyOf(tempMappings);
    }

}
