package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.hud.OsWindow;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the line-oriented output of {@link AppleScriptSource} into
 * {@link OsWindow} entries.
 *
 * Lines are {@code pid|processName|wid|x|y|w|h|title}. The title is
 * split off last with a bounded field count so a {@code |} inside the
 * title does not corrupt the numeric fields.
 */
public final class WindowLineParser {

    /**
     * Limiting split to 8 keeps any "|" inside the title within fields[7]; e.g.
     * "1|App|2|0|0|800|600|A|B" gives the title "A|B".
     */
    private static final int MAX_FIELDS = 8;

    private WindowLineParser() {
    }

    /** Parses full script output into windows; malformed lines are skipped. */
    public static List<OsWindow> parseWindows(final String output) {
        final List<OsWindow> windows = new ArrayList<>();
        if (output == null || output.isEmpty()) {
            return windows;
        }

        // Accepts both LF and CRLF line endings.
        for (final String line : output.split("\\r?\\n")) {
            final OsWindow window = parseLine(line);
            if (window != null) {
                windows.add(window);
            }
        }
        return windows;
    }

    /**
     * Parses a single line; returns null for malformed lines or
     * non-positive window sizes.
     */
    static OsWindow parseLine(final String line) {
        if (line == null || line.isEmpty()) {
            return null;
        }

        // With a limit, trailing empty fields are kept, so an empty title still yields 8 fields
        // and is then rejected below.
        final String[] fields = line.split("\\|", MAX_FIELDS);
        if (fields.length < MAX_FIELDS) {
            return null;
        }

        try {
            final int pid = Integer.parseInt(fields[0].trim());
            // The process name is not trimmed and must not contain "|", or the fields after it
            // shift.
            final String processName = fields[1];
            final long windowId = Long.parseLong(fields[2].trim());
            final int x = Integer.parseInt(fields[3].trim());
            final int y = Integer.parseInt(fields[4].trim());
            final int width = Integer.parseInt(fields[5].trim());
            final int height = Integer.parseInt(fields[6].trim());
            final String title = fields[7];

            // Negative x or y is allowed, since windows on screens left of or above the main
            // display have negative coordinates.
            if (title == null || title.trim().isEmpty() || width <= 0 || height <= 0) {
                return null;
            }

            return new OsWindow(pid, windowId, title, new Rectangle(x, y, width, height), processName);
        } catch (final NumberFormatException e) {
            return null;
        }
    }
}
