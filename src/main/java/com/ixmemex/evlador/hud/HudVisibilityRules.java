/*
 * Decides whether to show the HUD: always for PARTY_POKER and for IPOKER tournament tables, and
 * otherwise only when the state is NO_DATA and at least one summary exists.
 */
package com.ixmemex.evlador.hud;

import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

final class HudVisibilityRules {

    private HudVisibilityRules() {
    }

    static boolean shouldShow(HUDState state, int summaryCount, PokerNetwork network, TableType tableType) {
        if (isRestrictedNetwork(network, tableType)) {
            return true;
        }
        return state == HUDState.NO_DATA && summaryCount > 0;
    }

    private static boolean isRestrictedNetwork(PokerNetwork network, TableType tableType) {
        return (network == PokerNetwork.IPOKER && tableType == TableType.TOURNAMENTS)
                || (network == PokerNetwork.PARTY_POKER);
    }
}
