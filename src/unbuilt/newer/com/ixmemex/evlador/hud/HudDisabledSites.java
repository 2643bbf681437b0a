/*
 * Keeps the set of poker networks whose HUD is turned off, stored in preferences as a
 * comma-separated list of internal names. The in-memory map is filled from preferences on first
 * use. Each change rewrites the preference and, when the set is not empty, reads it back so memory
 * matches what was stored. isEnabled and isDisabled always give opposite answers for the same
 * network.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HudDisabledSites {

    /**
     * Updated together with the map on every change. It is true when no network is disabled, but
     * any non-blank stored value sets it to false even if no name in it matches a network.
     */
    private static boolean allSitesEnabled = true;

    /**
     * False until loadFromPreferences has run. Queries and single-network changes load first, so a
     * change is never applied to an empty map and then saved over the stored list.
     */
    private static boolean loaded = false;

    /**
     * Only the keys matter here: every value is TRUE, and a network being a key means it is
     * disabled.
     */
    private static final Map<PokerNetwork, Boolean> disabledNetworks = new ConcurrentHashMap<>();

    /**
     * Is hud enabled for this site?
     */
    public static boolean isEnabled(PokerNetwork network) {
        // Loads lazily on first query; writes load first too, and every save reloads from the
        // preferences.
        if (!loaded) {
            loadFromPreferences();
        }

        return !disabledNetworks.containsKey(network);
    }

    public static boolean isDisabled(PokerNetwork network) {
        if (!loaded) {
            loadFromPreferences();
        }

        return disabledNetworks.containsKey(network);
    }

    public static void enableAll() {
        // No load is needed first because the result is empty either way, and saving an empty set
        // just writes an empty string.
        disabledNetworks.clear();
        allSitesEnabled = true;
        saveToPreferences();
    }

    public static void enable(PokerNetwork network) {
        if (!loaded) {
            loadFromPreferences();
        }
        disabledNetworks.remove(network);
        allSitesEnabled = disabledNetworks.isEmpty();
        saveToPreferences();
    }

    public static void disable(PokerNetwork network) {
        if (!loaded) {
            loadFromPreferences();
        }
        disabledNetworks.put(network, Boolean.TRUE);
        allSitesEnabled = false;
        saveToPreferences();
    }

    private static void loadFromPreferences() {
        String val = Preferences.getString(UserDefaults.HUD_DISABLED_SITES);
        disabledNetworks.clear();
        // A missing or blank preference means no network is disabled.
        if (StringUtils.isBlank(val)) {
            allSitesEnabled = true;
        } else {
            try {
                String[] internalNames = val.split(",");
                for (String internalName : internalNames) {
                    // Names that match no network are dropped here, so they disappear from the
                    // preference at the next save.
                    PokerNetwork network = PokerNetwork.findByInternalName(internalName);
                    if (network != null) {
                        disabledNetworks.put(network, Boolean.TRUE);
                    }
                }
                allSitesEnabled = false;
            } catch (Exception e) {
                Log.error("Cannot get HUD disabled sites: " + e.getMessage() + ", enabling all sites.");
                disabledNetworks.clear();
                allSitesEnabled = true;
                // With the map cleared, this save takes its empty branch, so it writes an empty
                // string without calling back into loadFromPreferences.
                saveToPreferences();
            }
        }
        loaded = true;
    }

    public static void saveToPreferences() {
        if (disabledNetworks.isEmpty()) {
            Preferences.setString(UserDefaults.HUD_DISABLED_SITES, "");
            Log.info("Networks with HUD disabled currently: None");
            return;
        }

        StringBuilder buf = new StringBuilder();
        // The order follows the map's iteration, so the stored list has no fixed order. Example:
        // networks A and B give A,B, and the trailing comma is then cut to leave A,B.
        for (PokerNetwork network : disabledNetworks.keySet()) {
            buf.append(network.getInternalName()).append(",");
        }

        String val = buf.toString();
        if (StringUtils.isNotBlank(val)) {
            val = val.substring(0, val.length() - 1);
        }
        Log.info("Networks with HUD disabled currently: " + val);
        Preferences.setString(UserDefaults.HUD_DISABLED_SITES, val);
        // Reading the value back rebuilds the map from the names just written.
        loadFromPreferences();
    }

    /**
     * Needs at least four networks, since printStates reads indexes 0 to 3, and every change it
     * makes is written to the real preferences.
     */
    public static void runDemo(String[] args) {
        PokerNetwork[] networks = PokerNetwork.values();
        disable(networks[0]);
        disable(networks[1]);
        disable(networks[2]);
        System.out.println("--------------------");
        printStates(networks);
        System.out.println("--------------------");
        enable(networks[1]);
        printStates(networks);
        System.out.println("--------------------");
        enable(networks[2]);
        printStates(networks);
        System.out.println("--------------------");
        enable(networks[0]);
        printStates(networks);
        System.out.println("--------------------");
        disable(networks[2]);
        printStates(networks);
        System.out.println("--------------------");
        enable(networks[2]);
        printStates(networks);
    }

    private static void printStates(PokerNetwork[] networks) {
        System.out.println("Is disabled: " + networks[0] + ": " + !isEnabled(networks[0]));
        System.out.println("Is disabled: " + networks[1] + ": " + isDisabled(networks[1]));
        System.out.println("Is disabled: " + networks[2] + ": " + !isEnabled(networks[2]));
        System.out.println("Is disabled: " + networks[3] + ": " + isDisabled(networks[3]));
    }


}
