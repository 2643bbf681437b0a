/*
 * Decides whether a client window is a table by its shape, using the same test DetectionRegistry
 * applies.
 */
package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.hud.OsWindow;

/**
 * Tells the table windows of a client apart from its other windows (lobby, cashier, chat...).
 */
public final class WindowClassifier {

    private WindowClassifier() {
    }

    /**
     * True for a window that looks like a poker table, which a client opens beside its main
     * window.
     */
    public static boolean isAuxiliary(OsWindow window) {
        // Uses only PokerWindowFilter.isPokerWindow, so the window's title plays no part.
        return PokerWindowFilter.isPokerWindow(window);
    }
}
