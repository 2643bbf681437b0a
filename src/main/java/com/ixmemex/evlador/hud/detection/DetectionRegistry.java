/*
 * Keeps one process-wide registry of windows whose process is not a known client but which look
 * like poker. A window counts when its own shape or title looks like poker, or when any sibling
 * window title does. The map holds the latest such title per process id, and a process is logged
 * only the first time it is stored.
 */
package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.hud.OsWindow;
import com.evlador.parser.logger.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects the windows of processes that match no known poker client but look like a poker
 * client's windows, so an unsupported client can be told apart from other programs.
 */
public final class DetectionRegistry {

    private static final DetectionRegistry INSTANCE = new DetectionRegistry();

    /**
     * Receives the windows of processes that match no known client.
     */
    public interface DetectionListener {

        /**
         * A listener that ignores every call, for callers that need one but want no reaction.
         */
        DetectionListener NO_OP = new DetectionListener() {
            @Override
            public void candidateDetected(OsWindow window) {
            }

            @Override
            public void candidateDetectedWithSiblings(OsWindow window, List<String> siblingTitles) {
            }
        };

        void candidateDetected(OsWindow window);

        void candidateDetectedWithSiblings(OsWindow window, List<String> siblingTitles);
    }

    // Latest poker-like window title per process id, so each process is logged once.
    private final Map<Long, String> candidates = new ConcurrentHashMap<>();

    private DetectionRegistry() {
    }

    public static DetectionRegistry getInstance() {
        return INSTANCE;
    }

    public void addCandidate(OsWindow window) {
        addCandidate(window, List.of());
    }

    /**
     * Keeps the window when its title or its table shape looks like poker; the sibling titles are
     * the other windows of the same process.
     */
    public void addCandidate(OsWindow window, List<String> siblingTitles) {
        // Shape is checked first, then the window's own title; sibling titles are read only when
        // neither matched.
        boolean pokerLike = PokerWindowFilter.isPokerWindow(window) || PokerWindowFilter.isPokerTitleText(window.getTitle());
        if (!pokerLike) {
            for (String title : siblingTitles) {
                // The loop keeps going after a match; the result is just true once any sibling
                // title looks like poker.
                pokerLike |= PokerWindowFilter.isPokerTitleText(title);
            }
        }
        // put returns the previous title, so only the first poker-like window per pid logs; later
        // ones overwrite the stored title silently. Because the map is concurrent, two threads
        // adding the same pid log once.
        if (pokerLike && candidates.put(window.getOwnerPid(), window.getTitle()) == null) {
            Log.info("Possible poker client not recognised: process '" + window.getOwnerName() + "' (pid " + window.getOwnerPid()
                    + "), window '" + window.getTitle() + "', other windows " + siblingTitles);
        }
    }
}
