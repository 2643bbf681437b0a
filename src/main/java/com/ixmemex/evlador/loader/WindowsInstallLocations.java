/*
 * Reads the Windows uninstall registry entries once, when the class is initialized, and keeps the
 * install location of each entry whose subkey name starts with "pokerstars", ignoring case. Three
 * registry roots are scanned and merged into one immutable map, which every lookup then reads.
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

public class WindowsInstallLocations {

    /**
     * Built during class initialization, so anything installed after that is not seen.
     */
    private static final ImmutableMap<String, String> installLocations = scanInstallLocations();

    /**
     * Returns null when the key is not a scanned subkey name; the match is exact and
     * case-sensitive.
     */
    public static String getInstallLocation(final String installationKey) {
        return installLocations.get(installationKey);
    }

    private static @NotNull
    ImmutableMap<String, String> scanInstallLocations() {
        final Map<String, String> pairs = new HashMap<>();
        // Order matters: each later putAll overwrites duplicate subkey names, so an entry present
        // in both HKEY_CURRENT_USER and HKEY_LOCAL_MACHINE keeps the HKEY_LOCAL_MACHINE location.
        pairs.putAll(scanRegistryKey(WinReg.HKEY_CURRENT_USER, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        pairs.putAll(scanRegistryKey(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        pairs.putAll(scanRegistryKey(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        return ImmutableMap.copyOf(pairs);
    }

    private static ImmutableMap<String, String> scanRegistryKey(final WinReg.HKEY parentRegKey, final String key) {
        final Map<String, String> pairs = new HashMap<>();

        final String[] subKeys;
        try {
            subKeys = Advapi32Util.registryGetKeys(parentRegKey, key);
        } catch (final Win32Exception e) {
            Log.warning("Unable to get registry keys for root=" + parentRegKey + ", keyPath=" + key);
            // An unreadable root contributes nothing, and the other roots are still scanned.
            return ImmutableMap.of();
        }

        for (final String subKey : subKeys) {
            if (StringUtils.startsWithIgnoreCase(subKey, "pokerstars")) {


                final Map<String, Object> registryGetValues;
                try {
                    registryGetValues = Advapi32Util.registryGetValues(parentRegKey, key + "\\" + subKey);
                } catch (final Win32Exception e) {
                    Log.warning("Unable to get registry values for root=" + parentRegKey + ", keyPath=" + key + "\\" + subKey);
                    // Only this subkey is skipped; its siblings are still read.
                    continue;
                }

                // Subkeys with no InstallLocation value are logged and left out of the map.
                final String installLocation = (String) registryGetValues.get("InstallLocation");
                if (installLocation != null) {
                    pairs.put(subKey, installLocation);
                } else {
                    Log.warning("InstallLocation=null for root=" + parentRegKey + ", keyPath=" + key + ", key=" + subKey);
                }
            }
        }

        return ImmutableMap.copyOf(pairs);
    }

}
