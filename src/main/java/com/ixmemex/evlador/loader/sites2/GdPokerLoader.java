/*
 * Configures one room whose display name contains a space. The default hand-history folder path
 * built from that name therefore contains the space too.
 */
package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class GdPokerLoader extends PartyNetworkLoader {
    public static final String packageName = "com.bwinparty.client.giocodigitaleit.app";
    private static final String displayName = "GD Poker";

    public GdPokerLoader() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
