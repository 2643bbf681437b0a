/*
 * Gives PartyPokerMacLoader the package name that picks this room's preferences plist, plus one
 * display name used both for the room and its only client.
 */
package com.ixmemex.evlador.loader.partypoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class DanskeSpilPoker extends PartyPokerMacLoader {

    public static final String packageName = "com.partygaming.client.danskespilpoker.app";
    private static final String displayName = "DanskeSpilPoker";

    public DanskeSpilPoker() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
