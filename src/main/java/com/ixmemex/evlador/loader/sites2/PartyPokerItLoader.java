/*
 * Sets up one room. The package name locates the preferences file, and the display name serves as
 * the room name, the client name and the code.
 */
package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PartyPokerItLoader extends PartyNetworkLoader {
    public static final String packageName = "com.partygaming.client.partypoker.it.app";
    private static final String displayName = "partypoker.it";

    public PartyPokerItLoader() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
