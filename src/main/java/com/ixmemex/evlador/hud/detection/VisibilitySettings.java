/*
 * Four settings decide whether a recognized table gets a HUD: covered tables and narrow tables.
 */
package com.ixmemex.evlador.hud.detection;

/**
 * The settings that decide which recognized tables get a HUD drawn.
 */
public interface VisibilitySettings {

    /**
     * True when the HUD stays on tables that other windows cover.
     */
    boolean isOcclusionDisabled();

    /**
     * True when covered tables need no special handling, because the HUDs are stacked with their
     * tables by the operating system.
     */
    boolean isOcclusionIgnored();

    /**
     * When true, getNarrowWidth sets the minimum table width for a HUD.
     */
    boolean isNarrowFilterEnabled();

    /**
     * Tables narrower than this many pixels get no HUD while the narrow filter is enabled.
     */
    int getNarrowWidth();
}
