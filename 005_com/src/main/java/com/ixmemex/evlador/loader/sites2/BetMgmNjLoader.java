package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BetMgmNjLoader extends PartyNetworkLoader {
    /**
     * The parent constructor always appends ".plist", so the preferences file looked up is this
     * value followed by another ".plist".
     */
    public static final String packageName = "com.partygaming.client.playMGMPokernj.app.plist";
    private static final String displayName = "BetMGM NJ Poker";

    public BetMgmNjLoader() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
