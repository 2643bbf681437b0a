/*
 * Picks the HUD theme for a poker network by asking the registry's loaders which room client is
 * running. Only the two networks tested in themeFor can take a loader's theme; every other
 * network, and any case with no running client, gets the default theme.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.AppRegistry;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.util.ClientLaunchDetector;
import com.evlador.parser.model.PokerNetwork;

public class HudThemeResolver {

    public static Theme themeFor(PokerNetwork pokerNetwork) {
        if (pokerNetwork.equals(PokerNetwork.POKER_STARS) || pokerNetwork.equals(PokerNetwork.FULL_TILT_POKER)) {
            PokerRoomInfo pokerRoomInfo = findLoader(pokerNetwork);
            if (pokerRoomInfo != null) {
                return pokerRoomInfo.getTheme();
            }
        }
        return Theme.DEFAULT;
    }

    /**
     * Returns the first registered loader for this network that has at least one client the
     * platform detector reports as launched, or null if none is running.
     */
    private static PokerRoomInfo findLoader(PokerNetwork pokerNetwork) {
        for (PokerRoomInfo pokerRoomInfo : AppRegistry.getInstance().getLoaders()) {
            if (pokerRoomInfo.getPokerNetwork().equals(pokerNetwork)) {
                for (PokerRoomClient pokerRoomClient : pokerRoomInfo.getClients()) {
                    ClientLaunchDetector clientLaunchDetector = ClientLaunchDetector.forCurrentPlatform();
                    if (clientLaunchDetector.isClientLaunched(pokerRoomClient)) {
                        return pokerRoomInfo;
                    }
                }
            }
        }
        return null;
    }
}
