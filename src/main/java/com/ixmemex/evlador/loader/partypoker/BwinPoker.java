/*
 * Hands PartyPokerMacLoader one room's package name, which picks the preferences plist, and its
 * display name, used for the room and a single client.
 */
package com.ixmemex.evlador.loader.partypoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BwinPoker extends PartyPokerMacLoader {

    public static final String packageName = "com.bwinparty.client.bwinpoker.app";
    private static final String displayName = "bwinPoker";

    public BwinPoker() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
