/*
 * Fixed starting colour rules. The default scheme is picked once, when the class loads, from
 * AppConstants.SHARKSCOPE_AUTHENTICATED, so a later change to that flag does not change it.
 * Statistic-specific schemes start empty.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.colors.MarkColors;
import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.util.AppConstants;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The colour rules the program starts with: the default scheme, which depends on whether the
 * SharkScope account is the user's own sign-in, and no statistic-specific scheme.
 */
public final class ColorRuleDefaults {

    /**
     * If the flag is set, SS_ABILITY gets marks at 0, 60 and 75; otherwise TIMES_PLAYED gets marks
     * at 0 and 25.
     */
    private static final ColorScheme INITIAL = AppConstants.SHARKSCOPE_AUTHENTICATED
        ? ColorScheme.of(HUDStatistic.SS_ABILITY, new ColorMark(MarkColors.RED, 0), new ColorMark(MarkColors.YELLOW, 60), new ColorMark(MarkColors.GREEN, 75))
        : ColorScheme.of(HUDStatistic.TIMES_PLAYED, new ColorMark(MarkColors.GRAY, 0), new ColorMark(MarkColors.YELLOW, 25));

    private ColorRuleDefaults() {
    }

    public static ColorScheme initial() {
        return INITIAL;
    }

    public static List<ColorScheme> getStatistics() {
        // Immutable, so a caller must copy this list before adding rules.
        return ImmutableList.of();
    }
}
