/*
 * Picks the display color for a HUD statistic from the threshold lists of ColorScheme entries.
 * colorFor uses the first scheme in colorSchemes for the requested statistic once the player has
 * enough hands, with M_RATIO exempt from that minimum; otherwise it falls back to the default
 * colorScheme. Regular statistics are evaluated through HUDStatistic.getValue, while
 * custom-formula statistics need a precomputed value and otherwise resolve through the default
 * scheme.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.evlador.parser.model.Hand;

import java.awt.Color;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class HudColorizer {

    /**
     * Delegates with no precomputed value, so custom-formula statistics always resolve through the
     * default colorScheme.
     */
    public static Color colorFor(
            long handsDealt,
            HUDStatistic stat,
            int minimumHandsRequired,
            List<ColorScheme> colorSchemes,
            ColorScheme colorScheme,
            PlayerStatistics playerStatistics,
            Hand hand,
            SharkScopePlayerInfo sharkScopePlayerInfo) {
        return colorFor(handsDealt, stat, minimumHandsRequired, colorSchemes, colorScheme, playerStatistics, hand, sharkScopePlayerInfo, null);
    }

    public static Color colorFor(
            long handsDealt,
            HUDStatistic stat,
            int minimumHandsRequired,
            List<ColorScheme> colorSchemes,
            ColorScheme colorScheme,
            PlayerStatistics playerStatistics,
            Hand hand,
            SharkScopePlayerInfo sharkScopePlayerInfo,
            Double value) {
        // Only the first scheme matching stat is used, since every path inside the loop either
        // returns or breaks.
        for (ColorScheme candidateScheme : colorSchemes) {
            if (!candidateScheme.getStatistic().equals(stat)) {
                continue;
            }
            if ((handsDealt >= minimumHandsRequired) || (stat.equals(HUDStatistic.M_RATIO))) {
                if (stat.getCategory() != StatisticCategory.CUSTOM_FORMULAS) {
                    return colorForStatistic(candidateScheme, playerStatistics, hand, sharkScopePlayerInfo);
                } else if (value != null && !value.isNaN()) {
                    return colorForThreshold(candidateScheme.getEntries(), value);
                } else {
                    // Fall through to show the default color
                    break;
                }
            }
            break;
        }
        return colorForStatistic(colorScheme, playerStatistics, hand, sharkScopePlayerInfo);
    }

    @NotNull
    private static Color colorForStatistic(
            final ColorScheme colorScheme,
            final PlayerStatistics playerStatistics,
            final Hand hand,
            final SharkScopePlayerInfo sharkScopePlayerInfo) {
        final HUDStatistic statistic = colorScheme.getStatistic();
        // A custom-formula statistic cannot be evaluated here, so it is shown in white.
        if (statistic.getCategory() == StatisticCategory.CUSTOM_FORMULAS) {
            return Color.WHITE;
        }
        return colorForThreshold(colorScheme.getEntries(), statistic.getValue(playerStatistics, hand, sharkScopePlayerInfo));
    }

    /**
     * Returns the color of the first mark whose threshold the value reaches, so list order decides
     * priority: with thresholds 40, 20 and 0, a value of 25 picks the second mark. When no mark
     * matches, including for NaN, the last mark's color is used; an empty list throws
     * IndexOutOfBoundsException.
     */
    private static Color colorForThreshold(final List<ColorMark> colorMarks, final double value) {
        for (ColorMark colorMark : colorMarks) {
            if (value >= colorMark.getThreshold()) {
                return colorMark.getColor();
            }
        }
        return colorMarks.get(colorMarks.size() - 1).getColor();
    }
}
