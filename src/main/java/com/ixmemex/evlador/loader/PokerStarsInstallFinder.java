/*
 * Collects, once at class load, the install folders of Windows uninstall registry entries whose
 * names start with a fixed prefix in any case, and answers lookups by that entry name. Three
 * locations are scanned in turn: the user hive, then the machine hive, then its 32-bit view. Each
 * result is merged with putAll, so an entry name found in more than one place keeps the folder
 * from the last location. Unreadable keys and entries without InstallLocation are logged and
 * skipped, so the map can end up empty.
 */
package com.ixmemex.evlador.loader;

import com.google.common.collect.ImmutableMap;
import com.evlador.parser.logger.Log;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class PokerStarsInstallFinder {

    // Uninstall registry key name -> install folder, for every key starting with "pokerstars"
    private static final ImmutableMap<String, String> installLocations = findInstallLocations();

    /**
     * Returns null when displayName matches no collected entry. The lookup compares against the
     * registry entry name exactly, including case.
     */
    public static String getInstallLocation(final String displayName) {
        return installLocations.get(displayName);
    }

    @NotNull
    private static ImmutableMap<String, String> findInstallLocations() {
        final Map<String, String> materialMap = new HashMap<>();
        materialMap.putAll(findInstallLocationsUnder(WinReg.HKEY_CURRENT_USER, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        materialMap.putAll(findInstallLocationsUnder(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        materialMap.putAll(findInstallLocationsUnder(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        return ImmutableMap.copyOf(materialMap);
    }

    private static ImmutableMap<String, String> findInstallLocationsUnder(final WinReg.HKEY root, final String keyPath) {
        final Map<String, String> materialMap = new HashMap<>();
        final String[] subKeys;
        try {
            // If the parent key can't be listed, this location contributes nothing, and the other
            // locations are still scanned.
            subKeys = Advapi32Util.registryGetKeys(root, keyPath);
        } catch (Win32Exception e) {
            Log.warning("Unable to get registry keys for root=" + root + ", keyPath=" + keyPath);
            return ImmutableMap.of();
        }
        for (String subKey : subKeys) {
            if (StringUtils.startsWithIgnoreCase(subKey, "pokerstars")) {
                final String installKeyPath = keyPath + "\\" + subKey;
                final String path;
                try {
                    path = (String) Advapi32Util.registryGetValues(root, installKeyPath).get("InstallLocation");
                } catch (Win32Exception e) {
                    Log.warning("Unable to get registry values for root=" + root + ", keyPath=" + installKeyPath);
                    // A failing entry is skipped, so one bad entry doesn't drop the rest of this
                    // location.
                    continue;
                }
                if (path != null) {
                    materialMap.put(subKey, path);
                } else {
                    Log.warning("InstallLocation=null for root=" + root + ", keyPath=" + keyPath + ", key=" + subKey);
                }
            }
        }
        return ImmutableMap.copyOf(materialMap);
    }
}
