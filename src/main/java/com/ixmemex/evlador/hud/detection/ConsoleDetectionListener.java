/*
 * Prints each detection cycle to standard output, with the visible windows first and then the
 * non-visible ones under separate headings; an empty set prints "(none)". disposeAll only logs a
 * line. Both methods synchronize on the listener, so output from calls on different threads is not
 * interleaved.
 */
package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.hud.PokerRoomWindow;
import com.ixmemex.evlador.hud.WindowSetMessage;

/**
 * A trivial {@link DetectionListener} that logs detected windows to stdout.
 */
public final class ConsoleDetectionListener implements DetectionListener {

    @Override
    public synchronized void refresh(final WindowSetMessage message) {
        System.out.println("[detection] visible:");
        if (message.getVisibleWindows().isEmpty()) {
            System.out.println("  (none)");
        } else {
            for (final PokerRoomWindow window : message.getVisibleWindows()) {
                System.out.println("  - " + formatWindow(window));
            }
        }

        System.out.println("[detection] non-visible:");
        if (message.getNonVisibleWindows().isEmpty()) {
            System.out.println("  (none)");
        } else {
            for (final PokerRoomWindow window : message.getNonVisibleWindows()) {
                System.out.println("  - " + formatWindow(window));
            }
        }
    }

    @Override
    public synchronized void disposeAll() {
        System.out.println("[detection] dispose all");
    }

    /**
     * Puts one window on a single line: its poker room code, then window id, bounds and the title
     * in quotes.
     */
    private static String formatWindow(final PokerRoomWindow window) {
        return window.getPokerRoomInfo().getCode()
                + "  win=" + window.getWindowId()
                + "  bounds=" + window.getBounds()
                + "  title=\"" + window.getWindowTitle() + "\"";
    }
}
