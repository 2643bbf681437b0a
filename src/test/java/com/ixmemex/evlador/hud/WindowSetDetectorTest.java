/*
 * Runs WindowSetDetector on a fixed list of windows with no known poker client process. It checks
 * which table is reported visible and which covered, and that neither the lobby nor the other
 * program's window is reported at all.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.hud.detection.DefaultWindowValidator;
import com.ixmemex.evlador.hud.detection.DetectionRegistry;
import com.ixmemex.evlador.hud.detection.VisibilitySettings;
import com.ixmemex.evlador.jna.ProcessIdToPokerRoomClientMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.awt.Rectangle;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class WindowSetDetectorTest {

    /**
     * The part of a table title after its name; only the part before it is expected back as the
     * table name.
     */
    private static final String SUFFIX = " - $0.01/$0.02 USD - No Limit Hold'em - Logged In as Hero";

    @Test
    void pokerClientTablesAreMatchedAndCoveredOnesSkipped() {
        // Front-most first: an editor of another program covers the second table.
        ImmutableList<OsWindow> windows = ImmutableList.of(
                new OsWindow(9, 1, "notes.txt - Editor", new Rectangle(0, 0, 300, 200), "gedit"),
                new OsWindow(4242, 2, "Halley II" + SUFFIX, new Rectangle(900, 0, 800, 560), "PokerStars"),
                new OsWindow(4242, 3, "Vega III" + SUFFIX, new Rectangle(100, 100, 800, 560), "PokerStars"),
                new OsWindow(4242, 4, "PokerStars Lobby - Logged In as Hero", new Rectangle(900, 600, 800, 560), "PokerStars"));
        // Occlusion checks are on and not ignored, and the narrow-window filter is off, so overlap
        // alone decides visibility.
        VisibilitySettings occlusionOn = new VisibilitySettings() {
            public boolean isOcclusionDisabled() { return false; }
            public boolean isOcclusionIgnored() { return false; }
            public boolean isNarrowFilterEnabled() { return false; }
            public int getNarrowWidth() { return 0; }
        };
        // No running process is known by pid, so the clients are found by process name.
        WindowSetDetector detector = new WindowSetDetector(() -> windows,
                () -> new ProcessIdToPokerRoomClientMap(ImmutableMap.of()),
                new DefaultWindowValidator(), occlusionOn, DetectionRegistry.DetectionListener.NO_OP);

        WindowSetMessage message = detector.detectWindowSets();

        // The editor spans x 0–300 and y 0–200, so it overlaps Vega III, which starts at x 100 and
        // y 100. It does not reach Halley II, which starts at x 900, where Vega III ends; the
        // lobby lies below Halley II, starting at y 600.
        assertEquals(ImmutableList.of("Halley II"), message.getVisibleWindows().stream()
                .map(PokerRoomWindow::getTableName).collect(Collectors.toList()));
        assertEquals(ImmutableList.of("Vega III"), message.getNonVisibleWindows().stream()
                .map(PokerRoomWindow::getTableName).collect(Collectors.toList()));
        // The second OsWindow argument comes back as the window id.
        assertEquals(2L, message.getVisibleWindows().get(0).getWindowId());
    }
}
