package com.ixmemex.evlador.hud;

/** Narrow seam for the code that toggles player HUDs. */
public interface HudVisibility {
    /**
     * Visibility and pinning are queried separately, so callers can leave pinned frames alone.
     */
    boolean isVisible(PlayerFrame frame);

    void show(PlayerFrame frame);

    void hide(PlayerFrame frame);

    boolean isPinned(PlayerFrame frame);
}
