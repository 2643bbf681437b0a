/*
 * Launch check against PidScanner's pid-to-client map; containsValue scans the map's values and
 * compares each one with the client by equals.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.jna.PidScanner;
import com.ixmemex.evlador.loader.PokerRoomClient;

class WindowsLaunchDetector extends ClientLaunchDetector {

    @Override
    public boolean isClientLaunched(PokerRoomClient client) {
        // A client counts as launched if any process id is mapped to it.
        return PidScanner.getInstance().getProcessIdToPokerRoomClientMap().containsValue(client);
    }
}
