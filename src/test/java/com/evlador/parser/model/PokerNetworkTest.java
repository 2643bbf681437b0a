/*
 * Checks that each PokerNetwork and GameType constant reads back from its stored id, internal name
 * or text, and that a few fixed ids map as the stored data expects.
 */
package com.evlador.parser.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PokerNetworkTest {

    @Test
    void storedIdsAndNamesReadBackAsTheSameConstants() {
        // Every constant must round-trip through each lookup, so two constants sharing an id, name
        // or text would fail here.
        for (PokerNetwork network : PokerNetwork.values()) {
            assertEquals(network, PokerNetwork.findById(network.getId()));
            assertEquals(network, PokerNetwork.findByInternalName(network.getInternalName()));
            assertEquals(network, PokerNetwork.findByText(network.getText()));
        }
        for (GameType gameType : GameType.values()) {
            assertEquals(gameType, GameType.findById(gameType.getId()));
        }
        // Ids written by the schema updates.
        assertEquals(PokerNetwork.GGPOKER, PokerNetwork.findById(13));
        assertEquals(PokerNetwork.BETRIVERS, PokerNetwork.findById(20));
        // Street id 0 belongs to no street.
        assertNull(Street.findById(0));
    }
}
