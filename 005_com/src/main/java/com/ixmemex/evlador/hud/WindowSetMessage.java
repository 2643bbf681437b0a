package com.ixmemex.evlador.hud;

import com.google.common.collect.ImmutableList;

/**
 * Result of one detection pass. visibleWindows get a HUD drawn; nonVisibleWindows are recognized
 * windows skipped as occluded or narrow. Both lists are held as given.
 */
public class WindowSetMessage {
    private final ImmutableList<TrackedWindow> visibleWindows;
    private final ImmutableList<TrackedWindow> nonVisibleWindows;

    public WindowSetMessage(ImmutableList<TrackedWindow> visibleWindows,
                            ImmutableList<TrackedWindow> nonVisibleWindows) {
        this.visibleWindows = visibleWindows;
        this.nonVisibleWindows = nonVisibleWindows;
    }

    public ImmutableList<TrackedWindow> getVisibleWindows() {
        return visibleWindows;
    }

    public ImmutableList<TrackedWindow> getNonVisibleWindows() {
        return nonVisibleWindows;
    }

    @Override
    public String toString() {
        return "WindowSetMessage{visibleWindows=" + visibleWindows + ", nonVisibleWindows=" + nonVisibleWindows + '}';
    }

}
