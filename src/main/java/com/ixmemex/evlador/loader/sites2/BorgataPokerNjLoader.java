/*
 * Configures one room. The package name picks the preferences file, and the display name is used
 * as the room name, the single client's name and the value returned by getCode.
 */
package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class BorgataPokerNjLoader extends PartyNetworkLoader {
    public static final String packageName = "com.partygaming.client.borgatapokernj.app";
    private static final String displayName = "BorgataPoker";

    public BorgataPokerNjLoader() {
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
