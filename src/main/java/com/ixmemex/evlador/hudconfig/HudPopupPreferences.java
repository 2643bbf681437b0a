package com.ixmemex.evlador.hudconfig;

import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * The statistics a layout's popup shows, stored per table type and layout as a
 * comma-separated list of {@link HUDStatistic} names.
 */
public final class HudPopupPreferences {

    /** The popup's statistics when none are stored. */
    public static final List<String> DEFAULT_STATISTICS = List.of(
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.name(),
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE.name(),
            HUDStatistic.AGGRESSION_FREQUENCY.name(),
            HUDStatistic.AGGRESSION_FACTOR.name(),
            HUDStatistic.THREE_BET_PERCENTAGE.name(),
            HUDStatistic.CONTINUATION_BET.name(),
            HUDStatistic.WENT_TO_SHOWDOWN.name());

    private HudPopupPreferences() {
    }

    /** The preference: <code>hudConfig_(ringGames|tournaments)_&lt;layout&gt;_popup</code>. */
    static String popupPreferenceName(TableType tableType, HudConfiguration tableTheme) {
        // Every type other than RING_GAMES maps to "tournaments". A ring-game layout with id "abc"
        // gives "hudConfig_ringGames_abc_popup".
        return "hudConfig_" + (tableType == TableType.RING_GAMES ? "ringGames" : "tournaments")
                + "_" + tableTheme.getName() + "_popup";
    }

    /** Whether a popup choice is stored for the layout, even an empty one. */
    public static boolean hasPopup(Preferences preferences, TableType tableType, HudConfiguration tableTheme) {
        // An empty string counts as stored, so an emptied popup is not replaced by the defaults.
        return preferences.get(popupPreferenceName(tableType, tableTheme), null) != null;
    }

    /** The popup's statistics: the stored choice, else the default. */
    public static List<String> getPopupStatistics(Preferences preferences, TableType tableType, HudConfiguration tableTheme) {
        String stored = preferences.get(popupPreferenceName(tableType, tableTheme), null);
        // Only a missing value gives the defaults. An empty stored value splits to [""], which is
        // filtered out, leaving an empty popup.
        if (stored == null) {
            return DEFAULT_STATISTICS;
        }
        // Names that are no longer constants are dropped. Order and any repeats are kept.
        return Arrays.stream(stored.split(","))
                .filter(HudPopupPreferences::isKnownStatistic)
                .toList();
    }

    /** Toggles a statistic's choice: removes it if chosen, else appends it. */
    public static void togglePopupStatistic(Preferences preferences, TableType tableType, HudConfiguration tableTheme, String statistic) {
        if (!isKnownStatistic(statistic)) {
            return;
        }
        List<String> statistics = new ArrayList<>(getPopupStatistics(preferences, tableType, tableTheme));
        // remove takes out only the first occurrence.
        if (!statistics.remove(statistic)) {
            statistics.add(statistic);
        }
        // The whole list is written, so the first toggle on a layout stores the defaults with that
        // one change.
        preferences.put(popupPreferenceName(tableType, tableTheme), String.join(",", statistics));
    }

    public static void clearPopup(Preferences preferences, TableType tableType, HudConfiguration tableTheme) {
        preferences.remove(popupPreferenceName(tableType, tableTheme));
    }

    /** Whether the name is a {@link HUDStatistic} constant. */
    private static boolean isKnownStatistic(String name) {
        try {
            // valueOf needs the exact constant name, case included.
            HUDStatistic.valueOf(name);
            return true;
        } catch (IllegalArgumentException notStandard) {
            return false;
        }
    }
}
