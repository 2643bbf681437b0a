/*
 * Wraps Kernel32Util.QueryFullProcessImageName for a process handle the caller has already opened
 * and still owns.
 */
package com.ixmemex.evlador.jna.win;

import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.WinNT;

/**
 * Full path of the executable a process runs.
 */
public final class ProcessImageName {

    private ProcessImageName() {
    }

    /**
     * @param process a handle opened with at least PROCESS_QUERY_LIMITED_INFORMATION
     * @return the image path in Win32 form, e.g. C:\Program Files\App\app.exe
     */
    public static String getFullProcessImageName(WinNT.HANDLE process) {
        // Flag 0 asks for the Win32 path form rather than the native device path.
        return Kernel32Util.QueryFullProcessImageName(process, 0);
    }
}
