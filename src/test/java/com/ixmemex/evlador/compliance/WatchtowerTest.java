/*
 * Checks that a Watchtower reports a running banned client by name exactly once across two checks.
 * It is given a fixed process list, a client list parsed from CSV, the platform "windows" and a
 * callback that collects the reports. The running "SomeRoom.exe" is expected to match the listed
 * "someroom.exe" even though the case differs.
 */
package com.ixmemex.evlador.compliance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WatchtowerTest {

    @Test
    void watchtowerReportsABannedClientOnceWhileItRuns() throws Exception {
        List<BannedClient> clients = BannedClients.parseClients(new StringReader(
                "name,platform,process,effective_from,note,close_delay,warning_delay\n"
                        + "Some Room,Windows,someroom.exe,2020-01-01,,5,15\n"));
        List<String> reported = new ArrayList<>();
        // The process supplier returns the same two names on every call, so the second check sees
        // the client still running; the single entry expected below means that second check must
        // not report it again.
        Watchtower watchtower = new Watchtower(() -> List.of("explorer.exe", "SomeRoom.exe"), () -> clients, "windows",
                Clock.systemDefaultZone(), reported::add);
        watchtower.check();
        watchtower.check();
        assertEquals(List.of("Some Room"), reported);
    }
}
