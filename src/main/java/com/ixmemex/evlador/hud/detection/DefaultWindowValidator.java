/*
 * Delegates the whole decision to OsWindow.matchesDisplay for the room; the room's clients are not
 * checked here.
 */
package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.hud.OsWindow;
import com.ixmemex.evlador.loader.PokerRoomInfo;

/**
 * A window is a table when the room's title parser accepts its title and bounds.
 */
public class DefaultWindowValidator implements WindowValidator {

    @Override
    public boolean isValid(OsWindow window, PokerRoomInfo roomInfo) {
        return window.matchesDisplay(roomInfo);
    }
}
