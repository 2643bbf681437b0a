/*
 * Builds a one-line OS description and version checks from SystemUtils properties; on Windows, the
 * description adds the build number and bitness from WindowsVersionInfo.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.jna.win.WindowsVersionInfo;
import com.evlador.parser.logger.Log;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public class OsInfo {
    @NotNull
    public static String describe() {
        if (SystemUtils.IS_OS_WINDOWS) {
            WindowsVersionInfo windowsVersionInfo = WindowsVersionInfo.getWindowsVersionInfo();
            int build = windowsVersionInfo.build();
            String bitness = windowsVersionInfo.is64bit() ? "64-bit" : "32-bit";
            return SystemUtils.OS_NAME + ' ' + SystemUtils.OS_VERSION + " build " + build + ' ' + bitness;
        } else {
            return SystemUtils.OS_NAME + ' ' + SystemUtils.OS_VERSION;
        }
    }

    public static boolean isWindows10() {
        // Exact match on os.name, so any other Windows name gives false.
        return SystemUtils.OS_NAME.equals("Windows 10");
    }

    /**
     * Takes the digits before the first "." of os.version: "13.4.1" gives 13 and true, while
     * "12.6" gives false. A version with no "." makes indexOf return -1 so substring throws; that
     * is logged and returns false.
     */
    public static boolean isMacOs13OrLater() {
        if (!SystemUtils.IS_OS_MAC) return false;
        String verString = System.getProperty("os.version");
        int majorNumber;
        try {
            majorNumber = Integer.parseInt(verString.substring(0, verString.indexOf(".")));
            return majorNumber >= 13;
        } catch (Exception wtf) {
            Log.error("Cannot parse OS major version number: " + wtf.getMessage());
        }
        return false;
    }
}
