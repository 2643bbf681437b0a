/*
 * Sets up one room. The display name becomes the code, the client name and the default
 * hand-history folder name, and the package name becomes the preferences file name.
 */
package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class DanskeSpilPokerLoader extends PartyNetworkLoader {
    public static final String packageName = "com.partygaming.client.danskespilpoker.app";
    private static final String displayName = "DanskeSpilPoker";

    public DanskeSpilPokerLoader() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
