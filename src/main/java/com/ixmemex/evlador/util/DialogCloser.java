/*
 * Takes a window off screen by hiding it, then disposing it to release its native resources.
 */
package com.ixmemex.evlador.util;

import java.awt.Window;

public class DialogCloser {

    /**
     * Hides and disposes the window; null, for a panel shown as a card of the main window, is
     * left alone.
     */
    public static void close(Window window) {
        if (window != null) {
            window.setVisible(false);
            window.dispose();
        }
    }
}
