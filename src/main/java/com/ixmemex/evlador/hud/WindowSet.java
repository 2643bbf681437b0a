/*
 * Immutable pair of table lists built by HudWindowSelector: tables that should show a HUD and
 * tables hidden because they are obscured or too narrow. The constructor stores both lists as
 * given, and toString prints them under the WindowSetMessage label.
 */
package com.ixmemex.evlador.hud;

import com.google.common.collect.ImmutableList;

public class WindowSet {

    private final ImmutableList<PokerRoomWindow> visibleWindows;
    private final ImmutableList<PokerRoomWindow> nonVisibleWindows;

    public WindowSet(final ImmutableList<PokerRoomWindow> visibleWindows,
                     final ImmutableList<PokerRoomWindow> nonVisibleWindows) {
        this.visibleWindows = visibleWindows;
        this.nonVisibleWindows = nonVisibleWindows;
    }

    public ImmutableList<PokerRoomWindow> getVisibleWindows() {
        return visibleWindows;
    }

    public ImmutableList<PokerRoomWindow> getNonVisibleWindows() {
        return nonVisibleWindows;
    }

    @Override
    public String toString() {
        return "WindowSetMessage{" +
                "visibleWindows=" + visibleWindows +
                ", nonVisibleWindows=" + nonVisibleWindows +
                '}';
    }
}
