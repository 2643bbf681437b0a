package com.ixmemex.evlador.web;

import com.evlador.parser.logger.Log;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The errors the embedded web screens reported this session. Newest last, bounded
 * to {@link #MAX_ENTRIES} entries.
 */
public final class WebErrorLog {

    /**
     * When a 51st entry is added, the oldest one is dropped.
     */
    static final int MAX_ENTRIES = 50;

    /**
     * ArrayDeque is not thread-safe; every access goes through the synchronized static methods,
     * which share the class lock.
     */
    private static final Deque<String> entries = new ArrayDeque<>();
    private static final DateTimeFormatter timestampFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private WebErrorLog() {
    }

    /**
     * Records one page-level error. The stack, when given, goes to the log only.
     *
     * @param screenName the screen's name
     * @param message the error message as the page reported it
     * @param source the script the error originated in
     * @param line the line number
     * @param stack the stack the page sent, or empty
     */
    public static void logError(final String screenName, final String message, final String source, final String line, final String stack) {
        // Nulls become empty strings so the text never contains "null".
        String safeMessage = message == null ? "" : message;
        String safeSource = source == null ? "" : source;
        String safeLine = line == null ? "" : line;
        String safeStack = stack == null ? "" : stack;
        // Source "app.js" with line "12" gives " (app.js:12)"; a line without a source is dropped
        // along with the location.
        String location = safeSource.isEmpty() ? "" : " (" + safeSource + (safeLine.isEmpty() ? "" : ":" + safeLine) + ")";
        Log.error("Web screen '" + screenName + "': " + safeMessage + location
                + (safeStack.isEmpty() ? "" : "\n" + safeStack));
        // The entry leaves out the stack and separates its fields with two spaces.
        addEntry(timestampFormat.format(LocalDateTime.now()) + "  " + screenName + "  " + safeMessage + location);
    }

    static synchronized void addEntry(final String entry) {
        entries.addLast(entry);
        while (entries.size() > MAX_ENTRIES) {
            entries.removeFirst();
        }
    }

    /** The session's page errors, oldest first. */
    public static synchronized List<String> getEntries() {
        // A copy is returned so callers can iterate without holding the lock.
        return new ArrayList<>(entries);
    }

    static synchronized void clearEntries() {
        entries.clear();
    }

    /**
     * A plain-text summary of the v9 interface state and this session's page errors.
     *
     * @return the report text
     */
    public static String buildReport() {
        StringBuilder report = new StringBuilder();
        report.append("v9 interface: ").append(WebScreenFlags.isV9Enabled() ? "on" : "off")
                .append(" (").append(WebScreenFlags.describeBuild()).append(")\n");
        if (!WebScreenFlags.isV9Enabled()) {
            report.append("v9 host: none (v8)\n");
        } else {
            // With no pinned pack, the report names the OS and architecture instead.
            ElectronPacks.PackInfo pack = ElectronPacks.getPinnedPack();
            report.append("v9 host: Electron").append(ElectronLauncher.isStarted() ? "" : " (not started: this run is classic)")
                    .append(", pack ")
                    .append(pack == null
                            ? "none pinned for " + System.getProperty("os.name") + " " + System.getProperty("os.arch")
                            : pack.getName() + " " + pack.getVersion() + (ElectronPacks.getInstalledPath() != null ? ", installed" : ", not downloaded"))
                    .append("\n");
        }
        report.append("Pages served from: ").append("https://pages.example").append("\n");
        // This is a snapshot taken under the lock, since this method is not synchronized.
        List<String> errors = getEntries();
        report.append("Page errors this session: ").append(errors.size())
                .append(errors.isEmpty() ? "" : " (most recent last)").append("\n");
        for (String entry : errors) {
            report.append("  ").append(entry).append("\n");
        }
        return report.toString();
    }
}
