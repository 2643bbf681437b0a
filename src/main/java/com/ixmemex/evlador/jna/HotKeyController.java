/*
 * Picks one controller when the class loads: the macOS Carbon controller if the system is a Mac,
 * otherwise the Windows one. All callers share that instance, register key and modifier
 * combinations on it, and receive presses through a listener.
 */
package com.ixmemex.evlador.jna;

import com.ixmemex.evlador.jna.mac.HotKeyControllerMac;
import com.ixmemex.evlador.jna.mac.HotKeyListener;
import com.ixmemex.evlador.jna.win.HotKeyControllerWindows;

import org.apache.commons.lang3.SystemUtils;

public abstract class HotKeyController {

    private static HotKeyController ourInstance = SystemUtils.IS_OS_MAC ? new HotKeyControllerMac() : new HotKeyControllerWindows();

    public static HotKeyController getInstance() {
        return ourInstance;
    }

    protected HotKeyController() {
    }

    public abstract void registerHotKey(int keyCode, KeyModifier... keyModifiers);

    public abstract void unregisterHotKey(int keyCode, KeyModifier... keyModifiers);

    public abstract void setListener(HotKeyListener hotKeyListener);

}
