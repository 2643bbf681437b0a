/*
 * Matches a window to a poker room when its owning process maps to a client, that client is one of
 * the room's, and the room's title parser accepts the window. The process map comes from the
 * PidScanner singleton on every call.
 */
package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.hud.OsWindow;
import com.ixmemex.evlador.jna.PidScanner;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;

/**
 * A window hosts a room's HUD when the process owning it runs one of the room's clients and the
 * room's title parser accepts the window.
 */
public final class OwnershipMatcher implements WindowMatcher {

    @Override
    public boolean matches(OsWindow window, PokerRoomInfo pokerRoom) {
        PokerRoomClient client = PidScanner.getInstance().getProcessIdToPokerRoomClientMap().get(window.getOwnerPid());
        // The cheap map lookup runs before matchesDisplay, and a process with no client never
        // reaches the title parser.
        return client != null && pokerRoom.getClients().contains(client) && window.matchesDisplay(pokerRoom);
    }
}
