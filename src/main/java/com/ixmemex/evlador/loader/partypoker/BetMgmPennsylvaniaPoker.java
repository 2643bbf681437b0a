/*
 * Sets up one PARTY_POKER room for PartyPokerMacLoader: the package name picks the preferences
 * plist, and the display name names the room and its one client.
 */
package com.ixmemex.evlador.loader.partypoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BetMgmPennsylvaniaPoker extends PartyPokerMacLoader {

    public static final String packageName = "com.partygaming.client.betmgmpa.app";
    private static final String displayName = "BetMGMPA";

    public BetMgmPennsylvaniaPoker() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
