package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.hud.detection.WindowSource;
import com.google.common.collect.ImmutableList;

import org.apache.commons.lang3.SystemUtils;

/**
 * Source of all windows on screen; the implementation is chosen by operating system and created lazily.
 */
public abstract class WindowManager extends PlatformWindowSource implements WindowSource {

    /**
     * Created on the first call to getInstance and reused after that. There is no locking around
     * the null check.
     */
    private static WindowManager instance = null;

    public static WindowManager getInstance() {
        if (instance == null) {
            // Mac systems get MacWindowsGetter, Windows gets WinWindowsGetter and any other
            // system the X11 window list.
            if (SystemUtils.IS_OS_MAC) {
                instance = new MacWindowsGetter();
            } else if (!SystemUtils.IS_OS_WINDOWS) {
                instance = new X11WindowsGetter();
            } else {
                instance = new WinWindowsGetter();
            }
        }
        return instance;
    }

    @Override
    public abstract ImmutableList<OsWindow> getAllWindows();

    @Override
    public ImmutableList<OsWindow> getWindows() {
        return getAllWindows();
    }

}
