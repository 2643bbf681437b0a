/*
 * Gives the base loader one room's display name and package name. The display name also names the
 * single client and the default hand-history folder.
 */
package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class PartyPokerFrLoader extends PartyNetworkLoader {
    public static final String packageName = "com.partygaming.client.partypokerfr.app";
    private static final String displayName = "PartyPoker.fr";

    public PartyPokerFrLoader() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
