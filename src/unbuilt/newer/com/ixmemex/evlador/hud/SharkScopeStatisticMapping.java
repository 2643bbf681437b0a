/*
 * Links each SharkScope-backed HUDStatistic to the statistic name and SharkScopeStatisticType used
 * to read it. An instance reads a number or a text from a SharkScopePlayerInfo, given directly or
 * taken from a PlayerHudSummary's getSharkScoreReport. forStatistic finds the instance for a
 * statistic in a static map that is built on first use and is read-only afterwards; a statistic
 * with no entry yields null.
 */
package com.ixmemex.evlador.hud;

import static com.ixmemex.evlador.hud.HUDStatistic.*;

import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.SharkScopeStatisticType;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

public class SharkScopeStatisticMapping {

    /**
     * Passed along with the name on every lookup; buildStatisticMap fixes it per statistic.
     */
    private final SharkScopeStatisticType statType;
    /**
     * Handed unchanged to SharkScopePlayerInfo as the lookup key.
     */
    private final String statName;

    public SharkScopeStatisticMapping(String statName, SharkScopeStatisticType statType) {
        this.statName = statName;
        this.statType = statType;
    }


    /**
     * A null summary gives NaN, so callers can tell a missing report from a real zero; otherwise
     * the summary's report is read through the overload below.
     */
    public double getValue(PlayerHudSummary playerHUDSummary) {
        if (playerHUDSummary == null) {
            return Double.NaN;
        }
        return getValue(playerHUDSummary.getSharkScoreReport());
    }

    /**
     * Returns NaN for null player info; otherwise the number comes straight from
     * getStatisticNumber with this mapping's name and type.
     */
    public double getValue(SharkScopePlayerInfo sharkScopePlayerInfo) {
        if (sharkScopePlayerInfo == null) {
            return Double.NaN;
        }
        return sharkScopePlayerInfo.getStatisticNumber(statName, statType);
    }

    /**
     * A null summary gives an empty string instead of text.
     */
    public String getText(PlayerHudSummary playerHUDSummary) {
        return (playerHUDSummary == null) ? "" : getText(playerHUDSummary.getSharkScoreReport());
    }


    /**
     * Reads the text form with the same name and type as getValue, calling getStatisticText on the
     * argument directly.
     */
    public String getText(SharkScopePlayerInfo sharkScopePlayerInfo) {
        return sharkScopePlayerInfo.getStatisticText(statName, statType);
    }

    
    /**
     * Null until the first forStatistic call builds it; from then on it holds an ImmutableMap.
     */
    private static Map<HUDStatistic, SharkScopeStatisticMapping> statisticMap = null;

    /**
     * Builds the map on first use, then returns the mapping for the statistic, or null when the
     * statistic has no entry.
     */
    public static SharkScopeStatisticMapping forStatistic(HUDStatistic statistic) {
        if (statisticMap == null) {
            buildStatisticMap();
        }
        return statisticMap.get(statistic);
    }

    /**
     * Fills a temporary HashMap and assigns statisticMap only once the map is complete. Each
     * entry's string is the key passed to SharkScopePlayerInfo, so changing a string changes which
     * value that statistic reads.
     */
    private static void buildStatisticMap() {
        Map<HUDStatistic, SharkScopeStatisticMapping> thisStatisticMap = new HashMap<>();
        thisStatisticMap.put(SS_ABILITY, new SharkScopeStatisticMapping("Ability", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_ACTIVE_DAYS, new SharkScopeStatisticMapping("ActiveDayCount", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_AV_ENTRANTS, new SharkScopeStatisticMapping("AvEntrants", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_AV_GAMES_PER_DAY, new SharkScopeStatisticMapping("AvGamesPerDay", SharkScopeStatisticType.NUMBER));
        // Entries registered with CURRENCY, such as this one, have their number and text read
        // through the currency type.
        thisStatisticMap.put(SS_AV_PROFIT, new SharkScopeStatisticMapping("AvProfit", SharkScopeStatisticType.CURRENCY));
        thisStatisticMap.put(SS_AV_ROI, new SharkScopeStatisticMapping("AvROI", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_AV_STAKE, new SharkScopeStatisticMapping("AvStake", SharkScopeStatisticType.CURRENCY));
        thisStatisticMap.put(SS_BEST_100_STREAK, new SharkScopeStatisticMapping("Best100StreakAvProfit", SharkScopeStatisticType.CURRENCY));
        thisStatisticMap.put(SS_BEST_500_STREAK, new SharkScopeStatisticMapping("Best500StreakAvProfit", SharkScopeStatisticType.CURRENCY));
        thisStatisticMap.put(SS_BREAK_EVEN_DAYS, new SharkScopeStatisticMapping("BreakEvenDays", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_CASHES, new SharkScopeStatisticMapping("Cashes", SharkScopeStatisticType.CURRENCY));
        thisStatisticMap.put(SS_COUNT, new SharkScopeStatisticMapping("Count", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_ENTRIES, new SharkScopeStatisticMapping("Entries", SharkScopeStatisticType.NUMBER));
        // The finish statistics from here through SS_FINISHES_MIDDLE_LATE are all read as
        // PERCENTAGE.
        thisStatisticMap.put(SS_FINISHES_EARLY, new SharkScopeStatisticMapping("FinshesEarly", SharkScopeStatisticType.PERCENTAGE));
        thisStatisticMap.put(SS_FINISHES_EARLY_MIDDLE, new SharkScopeStatisticMapping("FinshesEarlyMiddle", SharkScopeStatisticType.PERCENTAGE));
        thisStatisticMap.put(SS_FINISHES_LATE, new SharkScopeStatisticMapping("FinshesLate", SharkScopeStatisticType.PERCENTAGE));
        thisStatisticMap.put(SS_FINISHES_MIDDLE, new SharkScopeStatisticMapping("FinshesMiddle", SharkScopeStatisticType.PERCENTAGE));
        thisStatisticMap.put(SS_FINISHES_MIDDLE_LATE, new SharkScopeStatisticMapping("FinshesMiddleLate", SharkScopeStatisticType.PERCENTAGE));
        // The first and last game date entries use TIMESTAMP, yet getValue still returns them as a
        // double from getStatisticNumber.
        thisStatisticMap.put(SS_FIRST_GAME_DATE, new SharkScopeStatisticMapping("FirstGameDate", SharkScopeStatisticType.TIMESTAMP));
        thisStatisticMap.put(SS_ITM, new SharkScopeStatisticMapping("ITM", SharkScopeStatisticType.PERCENTAGE));
        thisStatisticMap.put(SS_LAST_GAME_DATE, new SharkScopeStatisticMapping("LastGameDate", SharkScopeStatisticType.TIMESTAMP));
        thisStatisticMap.put(SS_LOSING_DAYS, new SharkScopeStatisticMapping("LosingDays", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_MAXLOSINGSTREAK, new SharkScopeStatisticMapping("MaxLosingStreak", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_MAXCASHINGSTREAK, new SharkScopeStatisticMapping("MaxCashingStreak", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_MAXWINNINGSTREAK, new SharkScopeStatisticMapping("MaxWinningStreak", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_MOSTGAMESINDAY, new SharkScopeStatisticMapping("MostGamesInDay", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_PROFIT, new SharkScopeStatisticMapping("Profit", SharkScopeStatisticType.CURRENCY));
        thisStatisticMap.put(SS_PTLBPOINTS, new SharkScopeStatisticMapping("PTLBPoints", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_RAKE, new SharkScopeStatisticMapping("Rake", SharkScopeStatisticType.CURRENCY));
        thisStatisticMap.put(SS_STAKE, new SharkScopeStatisticMapping("Stake", SharkScopeStatisticType.CURRENCY));
        thisStatisticMap.put(SS_TOTALROI, new SharkScopeStatisticMapping("TotalROI", SharkScopeStatisticType.PERCENTAGE));
        thisStatisticMap.put(SS_TOURNAMENTWINS, new SharkScopeStatisticMapping("TournamentWins", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_TURBORATIO, new SharkScopeStatisticMapping("TurboRatio", SharkScopeStatisticType.PERCENTAGE));
        thisStatisticMap.put(SS_WINNINGDAYS, new SharkScopeStatisticMapping("WinningDays", SharkScopeStatisticType.NUMBER));
        thisStatisticMap.put(SS_WORST100STREAKAVPROFIT, new SharkScopeStatisticMapping("Worst100StreakAvProfit", SharkScopeStatisticType.CURRENCY));
        thisStatisticMap.put(SS_WORST500STREAKAVPROFIT, new SharkScopeStatisticMapping("Worst500StreakAvProfit", SharkScopeStatisticType.CURRENCY));
        thisStatisticMap.put(SS_PERCENTFIELDBEATEN, new SharkScopeStatisticMapping("PercentFieldBeaten", SharkScopeStatisticType.PERCENTAGE));
        // ImmutableMap.copyOf gives a read-only copy: any put on it throws
        // UnsupportedOperationException, and it rejects null keys and values.
        statisticMap = ImmutableMap.copyOf(thisStatisticMap);
    }

}
