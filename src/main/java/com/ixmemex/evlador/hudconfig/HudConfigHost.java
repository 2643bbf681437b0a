package com.ixmemex.evlador.hudconfig;

import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.google.gson.JsonObject;
import com.evlador.parser.model.TableType;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.prefs.Preferences;

/**
 * What the HUD configuration import and export need from the application.
 */
public interface HudConfigHost {

    /**
     * The preferences node holding the per-layout settings that import and export read.
     */
    Preferences getPreferences();

    /**
     * The saved configuration, if any.
     *
     * @return <code>null</code> when there is none
     */
    @Nullable
    JsonObject getSavedConfig();

    /** Stores the configuration, or clears it with <code>null</code>. */
    void setSavedConfig(@Nullable JsonObject savedConfig);

    /** The layouts available for the table type. */
    List<HudConfiguration> getTableStatistics(TableType tableType);

    /** Whether the statistic is available. */
    boolean isStatisticEnabled(HUDStatistic statistic);

    /** Whether a custom formula with the label exists. */
    boolean hasCustomFormula(String label);

    /** Makes the running HUD reload its settings. */
    void refreshHud();
}
