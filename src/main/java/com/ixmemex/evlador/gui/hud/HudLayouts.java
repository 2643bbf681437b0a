package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.preferences.Preferences;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class providing operations that affect the saved HUD layouts of tournament
 * and ring game tables across every {@link HudConfiguration} preset.
 */
public final class HudLayouts {

    /**
     * The table types whose presets are visited by every operation in this class.
     */
    private static final TableType[] tableTypes = new TableType[]{
            TableType.TOURNAMENTS, TableType.RING_GAMES
    };

    private HudLayouts() {
    }

    /**
     * Renames a saved custom formula and saves again every preset HUD layout that
     * references it. If no custom formula slot exists for the old name, nothing happens.
     */
    public static void renameCustomFormulaInLayouts(String oldName, String newName) {
        // Snapshot the layouts before the rename.
        Map<TableType, Map<HudConfiguration, List<HUDStatistic>>> beforeState = snapshotLayouts();

        HUDStatistic oldSlot = HUDStatistic.getCustomFormulaSlot(oldName);
        if (oldSlot == null) {
            return;
        }

        HUDStatistic.renameCustomFormula(oldName, newName);

        Preferences prefs = Preferences.getInstance();
        int layoutsChanged = 0;
        for (Map.Entry<TableType, Map<HudConfiguration, List<HUDStatistic>>> tableEntry : beforeState.entrySet()) {
            for (Map.Entry<HudConfiguration, List<HUDStatistic>> configEntry : tableEntry.getValue().entrySet()) {
                List<HUDStatistic> layout = configEntry.getValue();
                // Only layouts that held the old slot are written back; the stored list is
                // unchanged, so saving it again records the renamed formula.
                if (!layout.contains(oldSlot)) {
                    continue;
                }
                prefs.setHUDStatistics(tableEntry.getKey(), configEntry.getKey(), layout);
                layoutsChanged++;
            }
        }
        Log.info("CustomFormula '" + oldName + "' renamed to '" + newName + "'; " + layoutsChanged + " HUD layout(s) updated.");
    }

    /**
     * Removes every reference to the custom formula with the given abbreviation from
     * every saved HUD layout.
     */
    public static void removeCustomFormulaFromLayouts(String abbreviation) {
        Preferences prefs = Preferences.getInstance();
        for (TableType tableType : tableTypes) {
            for (HudConfiguration config : HudConfiguration.loadPresets(tableType)) {
                List<HUDStatistic> current = prefs.getHUDStatistics(tableType, config);
                List<HUDStatistic> filtered = new ArrayList<HUDStatistic>();
                boolean changed = false;
                for (HUDStatistic stat : current) {
                    // Custom formulas are matched by abbreviation; other categories are never
                    // removed even if their abbreviation text matches.
                    if (stat.getCategory() == StatisticCategory.CUSTOM_FORMULAS && stat.getCustomAbbreviation().equals(abbreviation)) {
                        changed = true;
                    } else {
                        filtered.add(stat);
                    }
                }
                // Writes back only layouts that lost an entry, so untouched presets are not saved
                // again.
                if (changed) {
                    prefs.setHUDStatistics(tableType, config, filtered);
                }
            }
        }
    }

    /**
     * Captures the current saved layout for every table type and every
     * {@link HudConfiguration} preset.
     *
     * @return a nested map of TableType -> HudConfiguration -> saved statistics list
     */
    private static Map<TableType, Map<HudConfiguration, List<HUDStatistic>>> snapshotLayouts() {
        Preferences prefs = Preferences.getInstance();
        Map<TableType, Map<HudConfiguration, List<HUDStatistic>>> snapshot =
                new LinkedHashMap<TableType, Map<HudConfiguration, List<HUDStatistic>>>();
        for (TableType tableType : tableTypes) {
            Map<HudConfiguration, List<HUDStatistic>> perConfig = new LinkedHashMap<HudConfiguration, List<HUDStatistic>>();
            for (HudConfiguration config : HudConfiguration.loadPresets(tableType)) {
                perConfig.put(config, new ArrayList<HUDStatistic>(prefs.getHUDStatistics(tableType, config)));
            }
            snapshot.put(tableType, perConfig);
        }
        return snapshot;
    }
}
