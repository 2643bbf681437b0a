/*
 * Binds PartyPokerMacLoader to one room: the package name selects the macOS preferences plist, and
 * the display name labels the room and its single client.
 */
package com.ixmemex.evlador.loader.partypoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BetMgmMichiganPoker extends PartyPokerMacLoader {

    public static final String packageName = "com.partygaming.client.betmgmmi.app";
    private static final String displayName = "BetMGMMI";

    public BetMgmMichiganPoker() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
