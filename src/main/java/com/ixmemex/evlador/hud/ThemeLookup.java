/*
 * Picks the HUD Theme for a poker network. For the two networks named in the condition, it looks
 * for a registered room of that network whose client is running on this machine and uses that
 * room's theme. Every other case falls back to Theme.DEFAULT.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.LoaderRegistry;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.util.PlatformClientChecker;
import com.evlador.parser.model.PokerNetwork;

public class ThemeLookup {
    public static Theme themeFor(PokerNetwork pokerNetwork) {
        // Any other network gets the default without consulting the registry.
        if (pokerNetwork.equals(PokerNetwork.POKER_STARS) || pokerNetwork.equals(PokerNetwork.FULL_TILT_POKER)) {
            final PokerRoomInfo loader = findSupportedLoader(pokerNetwork);
            if (loader != null) {
                return loader.getTheme();
            }
        }
        return Theme.DEFAULT;
    }

    private static PokerRoomInfo findSupportedLoader(PokerNetwork pokerNetwork) {
        // The first room in registry order that matches the network and has any running client
        // wins. A checker is created for each client tested, and null means no match.
        for (PokerRoomInfo dynamicLoader : LoaderRegistry.getInstance().getRooms()) {
            if (!dynamicLoader.getPokerNetwork().equals(pokerNetwork)) {
                continue;
            }
            for (PokerRoomClient roomClient : dynamicLoader.getClients()) {
                final PlatformClientChecker platformClientChecker = PlatformClientChecker.create();
                if (platformClientChecker.isClientRunning(roomClient)) {
                    return dynamicLoader;
                }
            }
        }
        return null;
    }
}
