/*
 * Passes PartyPokerMacLoader the package name locating this room's plist and a display name for
 * the room and its single client.
 */
package com.ixmemex.evlador.loader.partypoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PmuPoker extends PartyPokerMacLoader {

    public static final String packageName = "com.partygaming.client.pmufr.app";
    private static final String displayName = "PMU Poker";

    public PmuPoker() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
