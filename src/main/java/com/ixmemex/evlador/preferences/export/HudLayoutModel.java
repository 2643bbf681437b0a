/*
 * Plain mutable bean for one exported HUD layout. It has only the implicit no-argument
 * constructor, so every field stays null until its setter runs.
 */
package com.ixmemex.evlador.preferences.export;

import com.ixmemex.evlador.hud.HUDStatistic;

import java.util.List;

/**
 * One HUD layout in the exported preferences: the preset it belongs to, the name the user gave it
 * and its statistics in grid order.
 */
public class HudLayoutModel {

    private String internalName;
    private String displayName;
    /**
     * Stored by reference, not copied; the list's order is the grid order of the layout.
     */
    private List<HUDStatistic> hudStatistics;

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<HUDStatistic> getHudStatistics() {
        return hudStatistics;
    }

    public void setHudStatistics(List<HUDStatistic> hudStatistics) {
        this.hudStatistics = hudStatistics;
    }
}
