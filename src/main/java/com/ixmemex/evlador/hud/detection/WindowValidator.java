/*
 * Lets the test for a room's table windows be swapped in.
 */
package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.hud.OsWindow;
import com.ixmemex.evlador.loader.PokerRoomInfo;

/**
 * Decides whether a window of a recognized client is one of that room's tables.
 */
public interface WindowValidator {

    boolean isValid(OsWindow window, PokerRoomInfo roomInfo);
}
