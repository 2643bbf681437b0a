/*
 * Checks that the ICMIZER client reports itself running, and that analyzeHand, given a PokerStars
 * hand, succeeds with the message "Imported 1 hand(s)." and passes the exact text on, which the
 * test reads back from reports("icmizer").
 */
package com.ixmemex.evlador.icmizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixmemex.evlador.StandInServices;
import com.evlador.parser.model.PokerNetwork;

import standin.ServicesStandIn;

import org.junit.jupiter.api.Test;

class IcmizerTest {

    @Test
    void sendToIcmizerSendsTheHand() throws Exception {
        // Fetched before the client is used; after each analyzeHand call, its reports("icmizer")
        // must contain the hand text that was sent.
        ServicesStandIn standIn = StandInServices.get();
        MacIcmizerClient icmizer = MacIcmizerClient.getInstance();
        assertEquals(ICMIZERStatus.RUNNING, icmizer.getStatus());
        String hand = "PokerStars Hand #1: Hold'em No Limit ($0.01/$0.02 USD)";
        AnalysisResult result = icmizer.analyzeHand(hand, PokerNetwork.POKER_STARS);
        assertTrue(result.isSuccess());
        assertEquals("Imported 1 hand(s).", result.getMessage());
        assertTrue(standIn.reports("icmizer").contains(hand));

        // a hand in euros reaches ICMIZER unchanged
        String euros = "PokerStars Hand #2: Hold'em No Limit (\u20ac0.01/\u20ac0.02 EUR)";
        assertTrue(icmizer.analyzeHand(euros, PokerNetwork.POKER_STARS).isSuccess());
        assertTrue(standIn.reports("icmizer").contains(euros));
    }
}
