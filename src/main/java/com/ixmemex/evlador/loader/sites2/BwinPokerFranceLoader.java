/*
 * Hands the base loader one room's identity. The package name locates the preferences file, and
 * the display name names both the room and its single client.
 */
package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BwinPokerFranceLoader extends PartyNetworkLoader {
    public static final String packageName = "com.bwinparty.client.bwinpokerfr.app";
    private static final String displayName = "bwinPokerFrance";

    public BwinPokerFranceLoader() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
