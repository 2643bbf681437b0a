package com.ixmemex.evlador.hud.detection;

/**
 * Holds the AppleScript that lists every window of every visible
 * application process.
 *
 * Output format: one window per line, fields {@link #SEPARATOR}-separated:
 * {@code pid|processName|windowId|x|y|width|height|title}
 *
 * The title is last and each line ends with a {@code linefeed}; see
 * {@link WindowLineParser} for parsing the output.
 */
public final class AppleScriptSource {

    public static final String SEPARATOR = "|";

    private AppleScriptSource() {
    }

    /** The window-enumeration script. */
    public static String buildWindowListScript() {
        // The whole per-window step runs inside try, so a window with no readable position or size
        // is skipped without aborting the others.
        return "tell application \"System Events\"\n"
                + "  set output to \"\"\n"
                + "  repeat with p in (every application process whose visible is true)\n"
                + "    try\n"
                + "      set pName to name of p\n"
                + "      set pId to unix id of p\n"
                + "      repeat with w in windows of p\n"
                + "        try\n"
                + "          set wName to name of w\n"
                + "          set wPos to position of w\n"
                + "          set wSize to size of w\n"
                + "          set wId to 0\n"
                + "          try\n"
                + "            set wId to id of w\n"
                + "          end try\n"
                + "          set output to output & pId & \"|\" & pName & \"|\" & wId & \"|\" & (item 1 of wPos) & \"|\" & (item 2 of wPos) & \"|\" & (item 1 of wSize) & \"|\" & (item 2 of wSize) & \"|\" & wName & linefeed\n"
                + "        end try\n"
                + "      end repeat\n"
                + "    end try\n"
                + "  end repeat\n"
                + "  return output\n"
                + "end tell";
    }
}
