/*
 * Builds a merge-network site that is not hidden, with exactly one client whose executable name is
 * fixed and whose application name and uninstall key come from the caller, so a single class
 * serves many sites.
 */
package com.ixmemex.evlador.loader.merge;

import com.ixmemex.evlador.loader.PokerClientMatcher;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class ClientExeLoader extends SiteLoader {

    public ClientExeLoader(String networkName, String historyName, String applicationName, String uninstallKey, String shortName) {
        super(networkName, historyName, false, shortName, PokerRoomClient.of("client.exe", applicationName, uninstallKey, null, PokerNetwork.MERGE_NETWORK, new PokerClientMatcher()));
    }

}
