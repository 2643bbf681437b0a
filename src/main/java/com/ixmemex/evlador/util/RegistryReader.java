/*
 * Reads an integer registry value under the root's Software subtree. It falls back to the caller's
 * default when the key or the value is absent, or when a Win32 error is raised.
 */
package com.ixmemex.evlador.util;

import com.evlador.parser.logger.Log;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinReg;

public class RegistryReader {

    public static int readRegistryInt(WinReg.HKEY winRegRoot, String softwareKey, String hkeyName, int defaultValue) {
        WinReg.HKEYByReference registryKey = null;
        try {
            if (!Advapi32Util.registryKeyExists(winRegRoot, "Software\\" + softwareKey)) {
                return defaultValue;
            }
            // The value is read through this opened handle, and the finally block closes it on
            // every path, including the early return below.
            registryKey = Advapi32Util.registryGetKey(winRegRoot, "Software\\" + softwareKey, WinNT.KEY_QUERY_VALUE | WinNT.KEY_QUERY_VALUE | WinNT.KEY_ENUMERATE_SUB_KEYS | WinNT.KEY_NOTIFY | WinNT.KEY_READ);
            if (!Advapi32Util.registryValueExists(winRegRoot, "Software\\" + softwareKey, hkeyName)) {
                return defaultValue;
            }
            return Advapi32Util.registryGetIntValue(registryKey.getValue(), hkeyName);
        } catch (Win32Exception e) {
            Log.warning(e.getMessage() + " (HR=" + e.getHR() + ")");
            Log.warning(e);
            return defaultValue;
        } finally {
            if (registryKey != null)
                Advapi32Util.registryCloseKey(registryKey.getValue());
        }
    }

}
