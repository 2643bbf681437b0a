package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.hud.OsWindow;
import com.ixmemex.evlador.loader.PokerRoomInfo;

/**
 * The ownership rule as a pure function: what qualifies an OS window to
 * be the HUD overlay host of a poker room.
 */
public interface WindowMatcher {

    /**
     * @param window    the enumerated OS window
     * @param pokerRoom the poker room to match against
     * @return true if the window should show a HUD overlay
     */
    boolean matches(final OsWindow window, final PokerRoomInfo pokerRoom);
}
