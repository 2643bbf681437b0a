/*
 * Binds PartyPokerMacLoader to a room whose name passed upward is shortName, not displayName, and
 * registers two PARTY_POKER clients, one under each name, sharing a single preferences plist.
 */
package com.ixmemex.evlador.loader.partypoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PartyPoker extends PartyPokerMacLoader {

    public static final String packageName = "com.partygaming.client.partypoker.app";
    private static final String displayName = "PartyPoker";
    private static final String shortName = "partypoker";

    public PartyPoker() {
        super(PokerNetwork.PARTY_POKER, shortName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER), PokerRoomClient.of(shortName, PokerNetwork.PARTY_POKER));
    }

}
