/*
 * Reads a window's visible frame rectangle through JNA by calling DwmGetWindowAttribute in dwmapi,
 * and returns null instead of throwing when the call fails.
 */
package com.ixmemex.evlador.jna.win;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.win32.StdCallLibrary;

import java.awt.Rectangle;

/**
 * Window bounds as the Desktop Window Manager draws them, without the invisible resize borders
 * that GetWindowRect includes.
 */
public final class DwmApiUtils {

    private static final int DWMWA_EXTENDED_FRAME_BOUNDS = 9;

    interface DwmApi extends StdCallLibrary {
        DwmApi INSTANCE = Native.load("dwmapi", DwmApi.class);

        int DwmGetWindowAttribute(WinDef.HWND hwnd, int attribute, WinDef.RECT value, int size);
    }

    private DwmApiUtils() {
    }

    /**
     * @return the bounds, or null when the call fails
     */
    public static Rectangle getWindowBounds(WinDef.HWND hwnd) {
        WinDef.RECT rect = new WinDef.RECT();
        // rect.size() passes the structure's byte size, and any nonzero HRESULT counts as failure.
        if (DwmApi.INSTANCE.DwmGetWindowAttribute(hwnd, DWMWA_EXTENDED_FRAME_BOUNDS, rect, rect.size()) != 0) {
            return null;
        }
        // toRectangle turns the left, top, right and bottom edges into x, y, width and height.
        return rect.toRectangle();
    }
}
