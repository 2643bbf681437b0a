/*
 * Supplies a single window source per process, created on the first getInstance call: the Mac
 * getter when SystemUtils reports macOS, and the Windows getter otherwise.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.hud.detection.WindowSource;
import com.google.common.collect.ImmutableList;

import org.apache.commons.lang3.SystemUtils;

public abstract class PlatformWindowSource extends WindowsGetter implements WindowSource {

    private static PlatformWindowSource INSTANCE = null;

    public static PlatformWindowSource getInstance() {
        if (INSTANCE == null) {
            if (SystemUtils.IS_OS_MAC) {
                INSTANCE = new MacWindowsGetter();
            } else {
                INSTANCE = new WinWindowsGetter();
            }
        }
        return INSTANCE;
    }

    @Override
    public abstract ImmutableList<OsWindow> getAllWindows();
}
