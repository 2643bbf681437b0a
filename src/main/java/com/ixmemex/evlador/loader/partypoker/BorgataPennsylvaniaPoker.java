/*
 * Configures PartyPokerMacLoader for one room, with the package name locating its preferences
 * plist and the display name used for the room and its only client.
 */
package com.ixmemex.evlador.loader.partypoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BorgataPennsylvaniaPoker extends PartyPokerMacLoader {

    public static final String packageName = "com.partygaming.client.borgatapa.app";
    private static final String displayName = "BorgataPA";

    public BorgataPennsylvaniaPoker() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
