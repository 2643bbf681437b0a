/*
 * Keeps the set of poker networks whose HUD is switched off in static state and persists it as one
 * comma-separated preference string of internal names. Queries and per-site changes load the
 * preference on first use, and every change writes the set back. A non-empty save immediately
 * reloads the preference, so the in-memory map is rebuilt from what was stored. Names that no
 * longer resolve to a network are dropped on load.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HudDisabledSites {

    private static boolean allEnabled = true;
    private static boolean loaded = false;
    /**
     * Only the keys matter, and every put stores true. A ConcurrentHashMap lets the key-set loop
     * in saveToPreferences run while other threads add or remove entries without a
     * ConcurrentModificationException.
     */
    private static final Map<PokerNetwork, Boolean> disabledNetworks = new ConcurrentHashMap<>();

    public static boolean isEnabled(PokerNetwork network) {
        // Loads lazily on first query; enable and disable calls also load first.
        if (!loaded) loadFromPreferences();
        return !disabledNetworks.containsKey(network);
    }

    public static boolean isDisabled(PokerNetwork network) {
        if (!loaded) loadFromPreferences();
        return disabledNetworks.containsKey(network);
    }

    /**
     * Does not load first. An empty set saves as an empty string and returns before reloading, so
     * the next query still reads the now blank preference.
     */
    public static void enableAll() {
        disabledNetworks.clear();
        allEnabled = true;
        saveToPreferences();
    }

    public static void enableSite(PokerNetwork network) {
        if (!loaded) loadFromPreferences();
        disabledNetworks.remove(network);
        allEnabled = disabledNetworks.isEmpty();
        saveToPreferences();
    }

    public static void disableSite(PokerNetwork network) {
        if (!loaded) loadFromPreferences();
        disabledNetworks.put(network, true);
        allEnabled = false;
        saveToPreferences();
    }

    /**
     * A blank or missing preference means nothing is disabled. If parsing throws, the set is
     * cleared and saved. That save takes the empty branch and returns without calling back here,
     * so the save and load recursion ends.
     */
    private static void loadFromPreferences() {
        final String storedString = Preferences.getString(UserDefaults.HUD_DISABLED_SITES);
        disabledNetworks.clear();
        if (StringUtils.isBlank(storedString)) {
            allEnabled = true;
        } else {
            try {
                // Each comma-separated name is resolved on its own, and a name with no matching
                // network is skipped without error.
                final String[] sites = storedString.split(",");
                for (String site : sites) {
                    final PokerNetwork disabledNetwork = PokerNetwork.findByInternalName(site);
                    if (disabledNetwork != null) {
                        disabledNetworks.put(disabledNetwork, true);
                    }
                }
                allEnabled = false;
            } catch (Exception ex) {
                Log.error("Cannot get HUD disabled sites: " + ex.getMessage() + ", enabling all sites.");
                disabledNetworks.clear();
                allEnabled = true;
                saveToPreferences();
            }
        }
        loaded = true;
    }

    /**
     * The join order follows the map's key-set iteration, so the stored order can differ between
     * saves of the same set. The reload at the end also marks the state as loaded.
     */
    public static void saveToPreferences() {
        if (disabledNetworks.isEmpty()) {
            Preferences.setString(UserDefaults.HUD_DISABLED_SITES, "");
            Log.info("Networks with HUD disabled currently: None");
            return;
        }

        final StringBuilder sb = new StringBuilder();
        final Set<PokerNetwork> disabledSiteList = disabledNetworks.keySet();
        for (PokerNetwork site : disabledSiteList) {
            sb.append(site.getInternalName()).append(",");
        }
        String s = sb.toString();
        if (StringUtils.isNotBlank(s)) {
            s = s.substring(0, s.length()-1); // remove trailing comma
        }
        Log.info("Networks with HUD disabled currently: " + s);
        Preferences.setString(UserDefaults.HUD_DISABLED_SITES, s);

        loadFromPreferences();
    }

    /**
     * Toggles the first three networks and prints the first four. Because printStatus indexes 0 to
     * 3, fewer than four PokerNetwork values throw ArrayIndexOutOfBoundsException. Each step also
     * overwrites the stored preference.
     */
    public static void runDemo(final String[] args) {
        PokerNetwork networks[] = PokerNetwork.values();

        disableSite(networks[0]);
        disableSite(networks[1]);
        disableSite(networks[2]);
        System.out.println("--------------------");
        printStatus(networks);
        System.out.println("--------------------");
        enableSite(networks[1]);

        printStatus(networks);
        System.out.println("--------------------");
        enableSite(networks[2]);
        printStatus(networks);
        System.out.println("--------------------");
        enableSite(networks[0]);

        printStatus(networks);
        System.out.println("--------------------");
        disableSite(networks[2]);

        printStatus(networks);
        System.out.println("--------------------");
        enableSite(networks[2]);

        printStatus(networks);
    }

    private static void printStatus(PokerNetwork[] networks) {
        // Alternates !isEnabled and isDisabled; both read the same key-presence check, so each
        // line reports the same thing.
        System.out.println("Is disabled: " + networks[0] + ": " + !isEnabled(networks[0]));
        System.out.println("Is disabled: " + networks[1] + ": " + isDisabled(networks[1]));
        System.out.println("Is disabled: " + networks[2] + ": " + !isEnabled(networks[2]));
        System.out.println("Is disabled: " + networks[3] + ": " + isDisabled(networks[3]));
    }

}
