/*
 * Implements HudConfigHost against the running application's singletons. Preferences come from the
 * application's preference holder and the saved configuration from HudSettingsStore. Layouts and
 * statistic availability are passed through VersionFilter, and formula labels come from
 * CustomFormulaStore. Refreshing runs through the colour rules, the evaluator cache and the HUD
 * controller. The class holds no state, so each call reads the stores afresh.
 */
package com.ixmemex.evlador.hudconfig;

import com.ixmemex.evlador.customformulas.CustomFormula;
import com.ixmemex.evlador.database.access.CustomFormulaStore;
import com.ixmemex.evlador.eval.StatisticEvaluator;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.preferences.ColorRuleStore;
import com.ixmemex.evlador.preferences.HudSettingsStore;
import com.ixmemex.evlador.statistics.VersionFilter;
import com.ixmemex.evlador.util.AppConstants;
import com.google.gson.JsonObject;
import com.evlador.parser.model.TableType;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.prefs.Preferences;

/** The live-app {@link HudConfigHost}: settings live in the preferences and the {@link HudSettingsStore}. */
public final class DefaultHudConfigHost implements HudConfigHost {

    @Override
    public Preferences getPreferences() {
        return com.ixmemex.evlador.preferences.Preferences.getInstance().getPreferences();
    }

    @Override
    @Nullable
    public JsonObject getSavedConfig() {
        // A deep copy is returned, so a caller editing the result cannot change the store's
        // settings. When no settings file exists, the result is null.
        return HudSettingsStore.getInstance().settingsFileExists() ? HudSettingsStore.getInstance().getSettings().deepCopy() : null;
    }

    @Override
    public void setSavedConfig(@Nullable JsonObject config) {
        // A null config clears the store instead of saving an empty object.
        if (config == null) {
            HudSettingsStore.getInstance().clear();
        } else {
            HudSettingsStore.getInstance().setSettings(config);
        }
    }

    @Override
    public List<HudConfiguration> getTableStatistics(TableType tableType) {
        // The default-theme presets for the table type are kept only where VersionFilter reports
        // them as available.
        return VersionFilter.filterAvailable(HudConfiguration.getPresets(AppConstants.DEFAULT_THEMES, tableType));
    }

    @Override
    public boolean isStatisticEnabled(HUDStatistic statistic) {
        return VersionFilter.isAvailable(statistic);
    }

    @Override
    public boolean hasCustomFormula(String label) {
        try {
            // Labels are compared exactly and case-sensitively, and the first match ends the scan.
            for (CustomFormula customStatistic : CustomFormulaStore.getAll()) {
                if (customStatistic.getLabel().equals(label)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            // Any failure reading the formulas counts as no match.
        }
        return false;
    }

    @Override
    public void refreshHud() {
        // The colour rules are reloaded first and the evaluator cache cleared next, so the
        // final update computes from the new settings.
        ColorRuleStore.reload();
        StatisticEvaluator.getInstance().clearCache();
        HudController.getInstance().update();
    }
}
