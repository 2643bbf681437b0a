/*
 * Pairs the windows to draw on with the recognized windows skipped as occluded or too narrow, as
 * built by WindowSetDetector.detectWindowSets. Both lists are held in final fields exactly as
 * passed in, and toString prints both.
 */
package com.ixmemex.evlador.hud;

import com.google.common.collect.ImmutableList;

public class WindowSetMessage {
    private final ImmutableList<PokerRoomWindow> visibleWindows;
    private final ImmutableList<PokerRoomWindow> nonVisibleWindows;

    public WindowSetMessage(ImmutableList<PokerRoomWindow> visibleWindows,
                            ImmutableList<PokerRoomWindow> nonVisibleWindows) {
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
        return "WindowSetMessage{visibleWindows=" + visibleWindows + ", nonVisibleWindows=" + nonVisibleWindows + '}';
    }

}
