package com.ixmemex.evlador.loader.partypoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BetMgmNjPoker extends PartyPokerMacLoader {

    /**
     * Appended to "~/Library/Preferences/" with ".plist" added to give the preferences file name.
     */
    public static final String packageName = "com.partygaming.client.playMGMPokernj.app";
    private static final String displayName = "BetMGM NJ Poker";

    public BetMgmNjPoker() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
