/*
 * Configures one room whose display name contains spaces, so the default hand-history folder path
 * built from that name contains them as well.
 */
package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PmuPokerLoader extends PartyNetworkLoader {
    public static final String packageName = "com.partygaming.client.pmufr.app";
    private static final String displayName = "PMU Online Poker";

    public PmuPokerLoader() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
