/*
 * Configures one room. Unlike most of the other room loaders here, its package name constant is
 * private, so only this class can use it to build the preferences path.
 */
package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PremiumPokerLoader extends PartyNetworkLoader {
    private static final String packageName = "com.bwinparty.client.PremiumPoker.app";
    private static final String displayName = "PremiumPoker";

    public PremiumPokerLoader() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
