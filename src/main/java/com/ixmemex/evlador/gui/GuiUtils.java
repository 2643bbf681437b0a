/*
 * Prepares a window for display by handing it to WindowHelper, which sets the application icons.
 */
package com.ixmemex.evlador.gui;

import java.awt.Window;

/**
 * Window set-up under the name the movie recorder uses: the application's icons.
 */
public class GuiUtils {

    public static void prepareWindow(Window window) {
        WindowHelper.setWindowIcons(window);
    }
}
