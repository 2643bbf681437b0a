/*
 * Implements the HUD environment by handing each request to an app-wide singleton. Preferences and
 * the stored HUD settings document come from the preference stores. Preset layouts come from the
 * default room and are passed through the version gate, as are statistics. Formula lookups read
 * the custom formula list, and a refresh reloads the colour and icon rules before updating the
 * HUD. The class holds no state of its own.
 */
package com.ixmemex.evlador.hudconfig;

import com.ixmemex.evlador.database.customformulas.CustomFormulaManager;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.preferences.ColorRuleStore;
import com.ixmemex.evlador.preferences.HudSettingsStore;
import com.ixmemex.evlador.statistics.MajorVersionGate;
import com.ixmemex.evlador.eval.IconRuleStore;
import com.ixmemex.evlador.util.AppConstants;
import com.google.gson.JsonObject;
import com.evlador.parser.model.TableType;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.prefs.Preferences;

public final class DefaultHudEnvironment implements HudEnvironment {

    @Override
    public Preferences getPreferences() {
        return com.ixmemex.evlador.preferences.Preferences.getInstance().getPreferences();
    }

    @Override
    public @Nullable JsonObject getSettingsJson() {
        // A deep copy is returned, so callers can edit it without changing the store's live
        // document; with no settings file the result is null.
        return HudSettingsStore.getInstance().settingsFileExists()
                ? HudSettingsStore.getInstance().getSettings().deepCopy() : null;
    }

    @Override
    public void setSettingsJson(@Nullable JsonObject json) {
        if (json == null) {
            // A null document clears the store instead of saving an empty one.
            HudSettingsStore.getInstance().clear();
        } else {
            HudSettingsStore.getInstance().setSettings(json);
        }
    }

    @Override
    public List<HudConfiguration> getLayouts(TableType tableType) {
        // Presets always come from the default room, whatever the table type asks for.
        return MajorVersionGate.filterSupported(
                HudConfiguration.getPresets(AppConstants.DEFAULT_ROOM, tableType));
    }

    @Override
    public boolean isStatisticEnabled(HUDStatistic statistic) {
        return MajorVersionGate.isSupported(statistic);
    }

    @Override
    public boolean hasCustomFormula(String name) {
        try {
            // Names must match exactly and are case-sensitive. Any failure while loading formulas
            // counts as no match, so this never throws.
            return CustomFormulaManager.getFormulas().stream().anyMatch(f -> f.getName().equals(name));
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void refresh() {
        // Both rule stores are reloaded first, and only then is the HUD asked to update.
        ColorRuleStore.reload();
        IconRuleStore.getInstance().reload();
        HudController.getInstance().update();
    }
}
