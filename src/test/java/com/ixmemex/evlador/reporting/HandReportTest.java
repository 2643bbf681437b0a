/*
 * Sends a hand report through HandHistoryReporter and checks that the services object from
 * StandInServices kept it together with its comment. The comment is expected in the form body as
 * the Base64 of its UTF-8 bytes, URL-encoded, under the field name comments.
 */
package com.ixmemex.evlador.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixmemex.evlador.StandInServices;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import standin.ServicesStandIn;

import org.junit.jupiter.api.Test;

class HandReportTest {

    @Test
    void aReportedHandIsKeptWithItsComment() throws Exception {
        ServicesStandIn standIn = StandInServices.get();
        assertEquals(200, HandHistoryReporter.sendReport("this hand was not imported", "PokerStars Hand #7: ...", "me@example.com"));
        List<String> kept = standIn.reports("hand");
        String comment = URLEncoder.encode(Base64.getEncoder().encodeToString("this hand was not imported".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        // The newest hand report is the last one in the list, so only that one is checked.
        assertTrue(kept.get(kept.size() - 1).contains("comments=" + comment));
    }
}
