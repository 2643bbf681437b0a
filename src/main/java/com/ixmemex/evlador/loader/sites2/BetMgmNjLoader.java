/*
 * Sets up a PartyNetworkLoader for a single room on the PARTY_POKER network, with fixed display
 * and package names.
 */
package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BetMgmNjLoader extends PartyNetworkLoader {
    /**
     * The parent constructor appends ".plist" to give the preferences file name.
     */
    public static final String packageName = "com.partygaming.client.playMGMPokernj.app";
    private static final String displayName = "BetMGM NJ Poker";

    public BetMgmNjLoader() {
        // The display name and network are passed both to the parent and to PokerRoomClient.of, so
        // the loader and its client name the same room.
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
