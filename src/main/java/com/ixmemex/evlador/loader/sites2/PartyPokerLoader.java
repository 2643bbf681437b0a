/*
 * Registers the room under lookupName rather than displayName, so the base loader's code and
 * default folder use the lowercase name. Two clients are registered, one for each spelling.
 */
package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PartyPokerLoader extends PartyNetworkLoader {
    public static final String packageName = "com.partygaming.client.partypoker.app";
    private static final String displayName = "PartyPoker";
    private static final String lookupName = "partypoker";

    public PartyPokerLoader() {
        super(PokerNetwork.PARTY_POKER,
                lookupName,
                packageName,
                PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER),
                PokerRoomClient.of(lookupName, PokerNetwork.PARTY_POKER));

    }

}
