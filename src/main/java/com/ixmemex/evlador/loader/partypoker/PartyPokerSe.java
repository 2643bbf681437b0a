/*
 * Configures PartyPokerMacLoader for one room: package name for the preferences plist, display
 * name for the room and its one client.
 */
package com.ixmemex.evlador.loader.partypoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PartyPokerSe extends PartyPokerMacLoader {

    public static final String packageName = "com.partygaming.client.partypoker.se.app";
    private static final String displayName = "partypoker.se";

    public PartyPokerSe() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
