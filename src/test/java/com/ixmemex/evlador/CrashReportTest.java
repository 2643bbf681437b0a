package com.ixmemex.evlador;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import org.jdesktop.swingx.error.ErrorInfo;
import org.junit.jupiter.api.Test;

import standin.ServicesStandIn;

class CrashReportTest {

    @Test
    void aCrashReportReachesTheCrashReporterWithItsExceptionAndDescription() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        ServicesStandIn standIn = StandInServices.get();
        // With the quit prompt suppressed, sending the report leaves no question open to block the
        // test.
        CrashReporter.setQuitPromptSuppressed(true);
        ErrorInfo crash = new ErrorInfo("Crash", "The program stopped", null, "fatal",
                new IllegalStateException("boom in the test"), Level.SEVERE, Map.of("Version", "test"));
        new CrashReporter().sendCrashReport(crash, "me@example.com", "it stopped while importing");

        List<String> received = new ArrayList<>();
        // The report is not there at once, so this polls every 100 ms for up to about 10 seconds.
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(100);
            received = standIn.reports("crash");
        }
        // The newest report is taken. If none arrived in time, the list is empty and this throws,
        // which fails the test.
        String report = received.get(received.size() - 1);
        assertTrue(report.contains("boom in the test"));
        assertTrue(report.contains("Crash description: it stopped while importing"));
        assertTrue(report.contains("Email address: me@example.com"));
        // Every window left open is disposed of later on the event thread.
        SwingUtilities.invokeLater(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }
}
