/*
 * Registers the Borgata NJ room with the shared PartyPoker macOS loader, which derives every
 * setting from the two constants below.
 */
package com.ixmemex.evlador.loader.partypoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

/**
 * Reads ~/Library/Preferences/<packageName>.plist; the display name also names the fallback folder
 * ~/BorgataPoker/HandHistory.
 */
public class BorgataNjPoker extends PartyPokerMacLoader {

    public static final String packageName = "com.partygaming.client.borgatapokernj.app";
    private static final String displayName = "BorgataPoker";

    public BorgataNjPoker() {
        // One name serves as both room name and sole client name, unlike PartyPoker, which
        // registers two clients.
        super(PokerNetwork.PARTY_POKER, displayName, packageName, PokerRoomClient.of(displayName, PokerNetwork.PARTY_POKER));
    }

}
