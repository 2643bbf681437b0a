/*
 * Sorts a player into a tier from sample count, ROI, average profit and total profit, and builds
 * the translated help text from the same threshold constants, so the explanation follows the
 * rules.
 */
package com.ixmemex.evlador.notes;

import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.SharkScopeStatisticType;
import com.ixmemex.evlador.translations.Translations;

import java.util.Locale;

public final class PlayerTiers {

    public static final int MIN_COUNT = 100;
    public static final double SHARK_ROI = 10;
    public static final double SHARK_AV_PROFIT = 10;
    public static final double SHARK_ALT_ROI = 5;
    public static final double SHARK_ALT_AV_PROFIT = 100;
    public static final double WINNER_ROI = 3;
    public static final double BREAK_EVEN_ROI = -3;
    public static final double FISH_ROI = -20;

    private PlayerTiers() {
    }

    /**
     * Tests run in order and the first match wins: too few or unknown samples, shark, fish, then
     * ROI bands. For example count 150, ROI 6, average profit 120 and profit 500 is a shark by the
     * second rule, while ROI 12 with average profit 5 fails both shark rules and lands in WINNER.
     */
    public static PlayerTier classifyMetrics(double count, double roi, double avProfit, double profit) {
        if (Double.isNaN(count) || Double.isNaN(roi) || count < MIN_COUNT) {
            return PlayerTier.NONE;
        }

        boolean hasProfitData = !Double.isNaN(avProfit) && !Double.isNaN(profit);

        if (hasProfitData && profit >= 0 && ((roi >= SHARK_ROI && avProfit >= SHARK_AV_PROFIT)
            || (roi >= SHARK_ALT_ROI && avProfit >= SHARK_ALT_AV_PROFIT))) {
            return PlayerTier.SHARK;
        }
        // Fish needs profit data; with ROI -25 but a NaN profit this is skipped and the player
        // falls through to LOSER.
        if (hasProfitData && roi <= FISH_ROI && avProfit <= 0 && profit <= 0) {
            return PlayerTier.FISH;
        }
        if (roi >= WINNER_ROI) {
            return PlayerTier.WINNER;
        }
        if (roi >= BREAK_EVEN_ROI) {
            return PlayerTier.BREAK_EVEN;
        }
        return PlayerTier.LOSER;
    }

    public static PlayerTier classifyStats(SharkScopePlayerInfo stats) {
        if (stats == null) {
            return PlayerTier.NONE;
        }
        return classifyMetrics(
            stats.getNumber("Count", SharkScopeStatisticType.NUMBER),
            stats.getNumber("AvROI", SharkScopeStatisticType.NUMBER),
            stats.getNumber("AvProfit", SharkScopeStatisticType.CURRENCY),
            stats.getNumber("Profit", SharkScopeStatisticType.CURRENCY)
        );
    }

    public static String helpText() {
        return Translations.get("playertier.help",
            String.valueOf(MIN_COUNT),
            signedPercent(SHARK_ROI),
            formatWhole(SHARK_AV_PROFIT),
            signedPercent(SHARK_ALT_ROI),
            formatWhole(SHARK_ALT_AV_PROFIT),
            signedPercent(WINNER_ROI),
            signedPercent(BREAK_EVEN_ROI),
            signedPercent(FISH_ROI)
        );
    }

    private static String formatWhole(double value) {
        return String.format(Locale.ROOT, "%.0f", value);
    }

    private static String signedPercent(double value) {
        // Only positives get a plus sign, while negatives keep the minus from formatting, so 10
        // gives +10% and -3 gives -3%.
        return (value > 0 ? "+" : "") + percent(value);
    }

    private static String percent(double value) {
        return String.format(Locale.ROOT, "%.0f%%", value);
    }
}
