/*
 * Configures one room. The package name selects the preferences file, and the display name names
 * the room, its single client and its default hand-history folder.
 */
package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PartyPokerNjLoader extends PartyNetworkLoader {
    public static final String packageName = "com.partygaming.client.partypokernj.app";
    private static final String displayName = "nj.partypoker";

    public PartyPokerNjLoader() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
