package com.ixmemex.evlador.hudconfig;

import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.google.gson.JsonObject;
import com.evlador.parser.model.TableType;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.prefs.Preferences;

/**
 * Everything {@link HudConfigCodec} needs from the running app.
 */
public interface HudEnvironment {
    /** The backing preferences node. */
    Preferences getPreferences();

    /** The HUD settings document, or {@code null} when nothing is stored. */
    @Nullable JsonObject getSettingsJson();

    /** Replaces the HUD settings document; passing {@code null} clears it. */
    void setSettingsJson(@Nullable JsonObject settings);

    /** The preset layouts for a table type, filtered to the supported ones. */
    List<HudConfiguration> getLayouts(TableType tableType);

    /** True if the statistic is supported. */
    boolean isStatisticEnabled(HUDStatistic statistic);

    /** True if a custom formula with this name exists. */
    boolean hasCustomFormula(String name);

    /** Reloads the colour and icon rules and updates the HUD. */
    void refresh();
}
