/*
 * Wraps the statistic-to-SharkScope mapping so HUD code can read one statistic's value or text
 * either from a player's HUD summary or from SharkScope player info. forStatistic is the only way
 * to get an instance.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;

/**
 * The SharkScope field a HUD statistic shows, read through {@link SharkScopeStatisticMapping}.
 */
public final class SharkScopeStatMapping {

    private final SharkScopeStatisticMapping mapping;

    private SharkScopeStatMapping(SharkScopeStatisticMapping mapping) {
        this.mapping = mapping;
    }

    /**
     * Null for a statistic that is not a SharkScope field.
     */
    public static SharkScopeStatMapping forStatistic(HUDStatistic statistic) {
        SharkScopeStatisticMapping mapping = SharkScopeStatisticMapping.forStatistic(statistic);
        // Returning null rather than an empty wrapper lets callers tell other statistics apart,
        // and means every getter can assume a mapping exists.
        return mapping == null ? null : new SharkScopeStatMapping(mapping);
    }

    public double getValue(PlayerHudSummary summary) {
        return mapping.valueFor(summary);
    }

    public double getValue(SharkScopePlayerInfo info) {
        return mapping.valueFor(info);
    }

    public String getText(PlayerHudSummary summary) {
        return mapping.stringFor(summary);
    }

    public String getText(SharkScopePlayerInfo info) {
        return mapping.stringFor(info);
    }
}
