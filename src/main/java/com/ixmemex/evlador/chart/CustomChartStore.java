package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores custom chart definitions. Definitions that fit the two-statistic shape are kept in the shared
 * custom chart list under "shared." identifiers; all others, formulas and three-line charts included, are
 * kept in the v9 list under their own identifiers. {@link #loadAll} merges both and {@link #remove} routes
 * by identifier.
 */
public final class CustomChartStore {

    /**
     * Shared identifiers are positional, "shared." followed by a list index, so they change
     * whenever an earlier shared entry is removed.
     */
    private static final String SHARED_PREFIX = "shared.";

    private CustomChartStore() {
    }

    public static List<ChartDefinition> loadAll() {
        List<ChartDefinition> all = new ArrayList<>();
        List<CustomChart> shared = Preferences.getInstance().getCustomCharts();
        for (int i = 0; i < shared.size(); i++) {
            // Identifiers are regenerated on every load from the current position, so they are
            // valid only until the shared list next changes.
            all.add(ChartDefinition.fromCustomChartWithId(shared.get(i), SHARED_PREFIX + i));
        }
        all.addAll(Preferences.getInstance().getV9CustomCharts());
        return all;
    }

    /** Routes a saved definition to the store it fits. */
    public static void save(ChartDefinition definition) {
        if (definition.isStorable()) {
            List<CustomChart> shared = Preferences.getInstance().getCustomCharts();
            // The definition's own identifier is not kept. Reloading gives it a "shared." index
            // instead.
            shared.add(definition.toCustomChart());
            Preferences.getInstance().setCustomCharts(shared);
        } else {
            List<ChartDefinition> v9 = Preferences.getInstance().getV9CustomCharts();
            v9.add(definition);
            Preferences.getInstance().setV9CustomCharts(v9);
        }
    }

    /** Routes a deletion by identifier. An identifier naming an entry that no longer exists changes nothing. */
    public static void remove(String id) {
        // Routing is by prefix, so a v9 identifier that starts with "shared." would be treated as
        // a shared index.
        if (id != null && id.startsWith(SHARED_PREFIX)) {
            int index = parseSharedIndex(id);
            List<CustomChart> shared = Preferences.getInstance().getCustomCharts();
            if (index >= 0 && index < shared.size()) {
                shared.remove(index);
                Preferences.getInstance().setCustomCharts(shared);
            }
        } else {
            // Removing an identifier that matches nothing still rewrites the v9 list with the same
            // content.
            List<ChartDefinition> v9 = Preferences.getInstance().getV9CustomCharts().stream()
                    .filter(definition -> !definition.getId().equals(id)).toList();
            Preferences.getInstance().setV9CustomCharts(v9);
        }
    }

    /**
     * Returns null when nothing matches. Each call reloads both stores.
     */
    public static ChartDefinition findById(String id) {
        for (ChartDefinition definition : loadAll()) {
            if (definition.getId().equals(id)) {
                return definition;
            }
        }
        return null;
    }

    /** Whether an identifier names an entry of the shared custom chart list. */
    public static boolean isSharedId(String id) {
        return id != null && id.startsWith(SHARED_PREFIX);
    }

    /** The position a shared identifier points at in the shared list, or -1 when it carries none. */
    private static int parseSharedIndex(String id) {
        try {
            return Integer.parseInt(id.substring(SHARED_PREFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
