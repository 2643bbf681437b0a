/*
 * Configures one room on the base loader. Its display name serves as the room name, the client
 * name and the default folder name, and its package name selects the preferences file.
 */
package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BetMgmMiLoader extends PartyNetworkLoader {
    public static final String packageName = "com.partygaming.client.betmgmmi.app";
    private static final String displayName = "BetMGMMI";

    public BetMgmMiLoader() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
