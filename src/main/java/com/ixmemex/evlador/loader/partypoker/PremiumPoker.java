/*
 * Binds PartyPokerMacLoader to one room, using a private package name for the preferences plist
 * and the display name for the room and client.
 */
package com.ixmemex.evlador.loader.partypoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PremiumPoker extends PartyPokerMacLoader {

    private static final String packageName = "com.bwinparty.client.PremiumPoker.app";
    private static final String displayName = "PremiumPoker";

    public PremiumPoker() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
