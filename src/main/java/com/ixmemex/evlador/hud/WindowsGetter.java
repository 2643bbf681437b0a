/*
 * Chooses the window-listing implementation for the running OS: the Mac getter on macOS and the
 * Windows getter otherwise. The instance is created on the first getInstance call and then reused.
 */
package com.ixmemex.evlador.hud;

import com.google.common.collect.ImmutableList;

import org.apache.commons.lang3.SystemUtils;

public abstract class WindowsGetter {
    
    private static WindowsGetter instance;

    public static WindowsGetter getInstance() {
        if (instance == null) {
            if (SystemUtils.IS_OS_MAC) {
                instance = new MacWindowGetter();
            } else {
                instance = new WinWindowsGetter();
            }
        }
        return instance;
    }

    /**
     * @return the windows that are currently visible on the screen.
     */
    public abstract ImmutableList<OsWindow>  getWindows();
}
