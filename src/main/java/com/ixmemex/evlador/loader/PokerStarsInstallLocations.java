/*
 * Builds, once at class load, a map from Windows uninstall subkey names starting with "pokerstars"
 * (any case) to their InstallLocation values. The map is read from the current-user hive and both
 * machine views. readInstallLocations merges the per-hive maps that readUninstallKey returns, and
 * installLocationFor only looks aliases up in that fixed result. When a key can't be listed or a
 * subkey's values can't be read, a warning is logged and that part is skipped rather than thrown.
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

public class PokerStarsInstallLocations {

    /**
     * Read once when the class initializes, so clients installed later are not seen until restart.
     */
    private static final ImmutableMap<String, String> INSTALL_LOCATIONS = readInstallLocations();

    /**
     * Keys are registry subkey names; an unknown alias gives null.
     */
    public static String installLocationFor(String alias) {
        return INSTALL_LOCATIONS.get(alias);
    }

    private static @NotNull ImmutableMap<String, String> readInstallLocations() {
        Map<String, String> installLocations = new HashMap<String, String>();
        // Order matters: each putAll overwrites the same subkey name. The 32-bit machine view wins
        // over the machine view, which wins over the current user.
        installLocations.putAll(readUninstallKey(WinReg.HKEY_CURRENT_USER, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        installLocations.putAll(readUninstallKey(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        installLocations.putAll(readUninstallKey(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        // ImmutableMap rejects null keys and values, which is why null InstallLocation values are
        // filtered out before they reach the map.
        return ImmutableMap.copyOf(installLocations);
    }

    private static ImmutableMap<String, String> readUninstallKey(WinReg.HKEY hive, String keyPath) {
        Map<String, String> keyValues = new HashMap<String, String>();
        String[] keys;
        try {
            keys = Advapi32Util.registryGetKeys(hive, keyPath);
        } catch (Win32Exception e) {
            Log.warning("Unable to get registry keys for root=" + hive + ", keyPath=" + keyPath);
            // A hive whose uninstall key can't be listed adds nothing, so the merge in
            // readInstallLocations still goes on to the other hives.
            return ImmutableMap.of();
        }
        for (String key : keys) {
            // Case-insensitive prefix match on the subkey name.
            if (StringUtils.startsWithIgnoreCase(key, "pokerstars")) {
                // The path is keyPath joined to the subkey name with a backslash, the separator
                // registry paths use.
                String fullKeyPath = keyPath + "\\" + key;
                Map<String, Object> values;
                try {
                    values = Advapi32Util.registryGetValues(hive, fullKeyPath);
                } catch (Win32Exception e) {
                    Log.warning("Unable to get registry values for root=" + hive + ", keyPath=" + fullKeyPath);
                    // Only this subkey is skipped; its siblings under the same key are still read.
                    continue;
                }
                String installLocation = (String) values.get("InstallLocation");
                // Subkeys with no InstallLocation value are left out, so installLocationFor gives
                // null for them, the same as for an unknown alias.
                if (installLocation != null) {
                    keyValues.put(key, installLocation);
                } else {
                    Log.warning("InstallLocation=null for root=" + hive + ", keyPath=" + keyPath + ", key=" + key);
                }
            }
        }
        return ImmutableMap.copyOf(keyValues);
    }

}
