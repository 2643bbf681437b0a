/*
 * PartyPokerNetwork variant fixed to PokerNetwork.PARTY_POKER, whose getSharkScopeName returns the
 * hand-history path given to its constructor.
 */
package com.ixmemex.evlador.loader.partypokermac;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public final class PartyPokerCustomNetwork extends PartyPokerNetwork {
    private final String handHistoryPath;

    public PartyPokerCustomNetwork(String displayName, String handHistoryPath, String partyPokerPlistSuffix, PokerRoomClient... formats) {
        super(PokerNetwork.PARTY_POKER, displayName, partyPokerPlistSuffix, formats);
        this.handHistoryPath = handHistoryPath;
    }

    @Override
    public String getSharkScopeName() { return handHistoryPath; }
}
