package com.ixmemex.evlador.process;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.LongPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Process-name matching for known poker clients.
 *
 * <ul>
 *   <li>{@link #isClient(String)} -- whether a command line contains a
 *       {@code /Wrapper/Xxx.app/} bundle path</li>
 *   <li>{@link #extractBundleName(String)} -- pulls the {@code Xxx} from
 *       {@code /Wrapper/Xxx.app/}</li>
 *   <li>{@link #isKnownClient(String)} -- keyword-based detection of
 *       text that might belong to a poker client</li>
 * </ul>
 */
public final class ProcessMatcher {

    /**
     * Captures the bundle name, e.g. "/Wrapper/Foo.app/bin" gives "Foo".
     */
    private static final Pattern WRAPPER_PATTERN =
        Pattern.compile("/Wrapper/([^/]+)\\.app/");
    /**
     * A command with an executable inside a bundle is rejected even if it also has a wrapper path.
     */
    private static final String MAC_BUNDLE_MARKER = ".app/Contents/MacOS/";

    private static final List<String> GAME_CLIENT_KEYWORDS =
        List.of("poker", "stars", "betfair", "888", "winamax",
            "unibet", "sisal", "snai", "ggpoker", "natural8");

    private static final Map<String, String> ALIASES = Map.of(
        "bfpoker", "PokerStarsOnBetfair"
    );

    private ProcessMatcher() {
    }

    /**
     * Returns {@code true} if the given command line contains a
     * {@code /Wrapper/Xxx.app/} bundle path and no
     * {@code .app/Contents/MacOS/} executable path.
     */
    public static boolean isClient(String commandLine) {
        return extractBundleName(commandLine) != null;
    }

    /**
     * Extracts the bundle name from a {@code /Wrapper/Xxx.app/} path.
     *
     * @return the bundle name, or {@code null} if {@code commandLine} is blank,
     *         contains {@code .app/Contents/MacOS/}, or has no wrapper path.
     */
    public static String extractBundleName(String commandLine) {
        if (StringUtils.isBlank(commandLine)) {
            return null;
        }
        if (commandLine.contains(MAC_BUNDLE_MARKER)) {
            return null;
        }
        Matcher m = WRAPPER_PATTERN.matcher(commandLine);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    /**
     * Returns {@code true} if the given text contains a known poker
     * client keyword (case-insensitive).
     */
    public static boolean isKnownClient(String windowTitleOrNull) {
        if (StringUtils.isBlank(windowTitleOrNull)) {
            return false;
        }
        String lower = windowTitleOrNull.toLowerCase(Locale.ROOT);
        // Plain substring match, so any title containing "stars" or "888" counts.
        return GAME_CLIENT_KEYWORDS.stream().anyMatch(lower::contains);
    }

    /**
     * Maps a client alias to the canonical bundle name.
     * For example, {@code "bfpoker"} → {@code "PokerStarsOnBetfair"}.
     */
    public static String aliasFor(String clientName) {
        // Lookup is case-insensitive because the alias keys are lowercase; unknown names give
        // null.
        return clientName == null ? null : ALIASES.get(clientName.toLowerCase(Locale.ROOT));
    }

    /**
     * Filters a process map (PID → command) to the entries accepted by
     * {@link #isClient(String)}.
     */
    public static Map<Long, String> filterClients(Map<Long, String> processes) {
        // Returns a new map; the input is not changed.
        Map<Long, String> out = new HashMap<>();
        for (Map.Entry<Long, String> e : processes.entrySet()) {
            if (isClient(e.getValue())) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    // Liveness check by pid: on macOS it asks ProcessMonitor whether the
    // process is running; on other systems it always returns false.
    private static final LongPredicate DEFAULT_FILTER =
        SystemUtils.IS_OS_MAC ? pid -> ProcessMonitor.getInstance().isRunning(pid) : pid -> false;

    /**
     * Volatile so a filter set by setFilter is seen by other threads calling test.
     */
    private static volatile LongPredicate filter = DEFAULT_FILTER;

    public static boolean test(long pid) {
        return filter.test(pid);
    }

    /** Replaces the liveness check; {@code null} restores the default. */
    public static void setFilter(LongPredicate f) {
        filter = f == null ? DEFAULT_FILTER : f;
    }
}
