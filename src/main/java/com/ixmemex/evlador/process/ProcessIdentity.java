/*
 * Works out which executable a process id belongs to and, on macOS, the bundle identifier of the
 * app containing it, then builds display, normalized and short names from those two strings.
 * forPid tries ProcessHandle first and then a `ps` call outside Windows. For a path inside an .app
 * bundle, it reads CFBundleIdentifier with the `defaults` tool, and both external commands run
 * through runCommand. cachedForPid puts a bounded, synchronized pid-keyed map in front of forPid,
 * and package code can fill or clear that map directly. Instances never change after construction.
 */
package com.ixmemex.evlador.process;

import com.evlador.parser.logger.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Identity of a process: its executable path and, on macOS, its bundle identifier.
 */
public final class ProcessIdentity {

    /**
     * Path fragment found inside a macOS bundle executable path; the text before it, plus
     * APP_SUFFIX, gives the bundle directory.
     */
    private static final String BUNDLE_EXECUTABLE_MARKER = ".app/Contents/MacOS/";
    private static final String APP_SUFFIX = ".app";
    /**
     * Wait limit for every runCommand call, including the defaults call, not only ps.
     */
    private static final long PS_TIMEOUT_MILLIS = 3000L;
    private static final int MAX_CACHE_SIZE = 256;

    /**
     * With accessOrder false the map keeps insertion order, so once a put brings the size to 257,
     * removeEldestEntry drops the entry stored longest ago, however recently it was read.
     */
    private static final Map<Long, ProcessIdentity> cache = Collections.synchronizedMap(
        new LinkedHashMap<Long, ProcessIdentity>(64, 0.75f, false) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, ProcessIdentity> eldest) {
                return size() > MAX_CACHE_SIZE;
            }
        });

    /**
     * Each flag limits its message to the first failure in the JVM; later failures of the same
     * kind log nothing.
     */
    private static volatile boolean resolveWarningLogged = false;
    private static volatile boolean bundleWarningLogged = false;

    /**
     * Either field may be null: unknown() sets both to null, and forPid leaves bundleId null off
     * macOS or outside a bundle.
     */
    private final String path;
    private final String bundleId;

    // ------------------------------------------------------------------ //
    //  Factory
    // ------------------------------------------------------------------ //

    public static ProcessIdentity of(String path, String bundleId) {
        return new ProcessIdentity(path, bundleId);
    }

    public static ProcessIdentity unknown() {
        return new ProcessIdentity(null, null);
    }

    // ------------------------------------------------------------------ //
    //  Lookup
    // ------------------------------------------------------------------ //

    /**
     * Resolves a fresh {@code ProcessIdentity} for a pid via {@link ProcessHandle}, falling back
     * to {@code ps} outside Windows. Returns {@link #unknown()} when the executable path cannot
     * be resolved. Never throws.
     */
    public static ProcessIdentity forPid(long pid) {
        String path = resolvePath(pid);
        if (path == null) {
            return unknown();
        }
        // A path alone is enough for a known identity; the bundle lookup is only attempted once a
        // path exists.
        return new ProcessIdentity(path, resolveBundleId(path));
    }

    /**
     * Cache-backed equivalent of {@link #forPid(long)}. Returns the cached identity when
     * present; otherwise computes one and stores it.
     */
    public static ProcessIdentity cachedForPid(long pid) {
        // A cached unknown() result is returned too, so a pid that failed to resolve stays unknown
        // until clearCache or cacheIdentity replaces it.
        ProcessIdentity cached = cache.get(pid);
        if (cached != null) {
            return cached;
        }
        ProcessIdentity fresh = forPid(pid);
        cache.put(pid, fresh);
        return fresh;
    }

    /** Clears the cache. */
    static void clearCache() {
        cache.clear();
    }

    /** Stores an identity in the cache for a pid. */
    static void cacheIdentity(long pid, ProcessIdentity identity) {
        cache.put(pid, identity);
    }

    private ProcessIdentity(String path, String bundleId) {
        this.path = path;
        this.bundleId = bundleId;
    }

    public boolean isUnknown() {
        // Uses hasText, so blank strings passed to of() count as unknown just like null.
        return !hasText(path) && !hasText(bundleId);
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        String clientName = getClientName();
        if (hasText(clientName)) {
            sb.append(clientName).append(' ');
        }
        String displayed = getDisplayPath();
        if (hasText(displayed)) {
            sb.append(displayed).append(' ');
        }
        if (hasText(bundleId)) {
            sb.append(bundleId);
        }
        // Parts are joined with single spaces and blank ones skipped; trim drops the trailing
        // space when the last part is missing, and an unknown identity gives an empty string.
        return sb.toString().trim();
    }

    @Nullable
    public String getPath() {
        return path;
    }

    @Nullable
    public String getBundleId() {
        return bundleId;
    }

    /** Path with the home directory abbreviated to {@code ~} for display. */
    @Nullable
    public String getDisplayPath() {
        return abbreviateHome(path);
    }

    /**
     * The lowercased bundle identifier when present, otherwise the lowercased
     * abbreviated path; {@code null} if neither is known.
     */
    @Nullable
    public String getNormalizedName() {
        if (hasText(bundleId)) {
            // A fixed locale keeps the key independent of the user's locale, e.g.
            // 'COM.Example.App' becomes 'com.example.app'.
            return bundleId.toLowerCase(Locale.ENGLISH).trim();
        }
        String displayed = getDisplayPath();
        if (hasText(displayed)) {
            return displayed.toLowerCase(Locale.ENGLISH).trim();
        }
        return null;
    }

    /** Bundle name of the path, or {@code null}. Delegates to {@link ProcessNames#bundleNameOf(String)}. */
    @Nullable
    public String getClientName() {
        return ProcessNames.bundleNameOf(path);
    }

    /**
     * File name of the resolved {@link #path}, with original casing and a trailing
     * {@code .exe} (any case) removed. {@code null} when no path is known or the name is blank.
     */
    @Nullable
    public String getExecutableName() {
        if (!hasText(path)) {
            return null;
        }
        // Takes the later of the last '/' and '\\' so either separator works; e.g.
        // 'C:\\Apps\\Tool.EXE' gives 'Tool.EXE', and the case-insensitive check then strips four
        // characters to 'Tool'.
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        String exe = slash >= 0 ? path.substring(slash + 1) : path;
        if (exe.toLowerCase(Locale.ENGLISH).endsWith(".exe")) {
            exe = exe.substring(0, exe.length() - ".exe".length());
        }
        // A path ending in a separator, or a bare '.exe' name, leaves blank text, which is
        // reported as null.
        return exe.isBlank() ? null : exe;
    }

    /** Replaces a leading {@code $HOME} with {@code ~}. No-op for blank/null or paths outside home. */
    @Nullable
    public static String abbreviateHome(String path) {
        if (path == null || path.isBlank()) {
            return path;
        }
        File home = SystemUtils.getUserHome();
        if (home == null) {
            return path;
        }
        String homePath = home.getAbsolutePath();
        // Plain prefix test, e.g. with home '/Users/a' (8 characters), '/Users/a/bin/x' keeps
        // substring(8) = '/bin/x' and becomes '~/bin/x'.
        if (homePath.isBlank() || !path.startsWith(homePath)) {
            return path;
        }
        return "~" + path.substring(homePath.length());
    }

    @Nullable
    private static String resolvePath(long pid) {
        try {
            // ProcessHandle.of is empty when no process has that pid, and info().command() may be
            // empty when the OS does not report it; both cases fall to the ps route.
            Optional<ProcessHandle> handle = ProcessHandle.of(pid);
            if (handle.isPresent()) {
                Optional<String> command = handle.get().info().command();
                if (command.isPresent() && !command.get().isBlank()) {
                    return command.get().trim();
                }
            }
        } catch (Throwable ignored) {
            // fall through to ps fallback
        }
        // Windows has no ps fallback, so the lookup ends here without the one-time warning.
        if (SystemUtils.IS_OS_WINDOWS) {
            return null;
        }
        // 'comm=' prints only the command column with an empty header; runCommand returns null on
        // a non-zero exit, e.g. when the pid does not exist.
        String psOutput = runCommand(new String[]{"ps", "-p", Long.toString(pid), "-o", "comm="});
        if (psOutput != null && !psOutput.isBlank()) {
            return psOutput.trim();
        }
        if (!resolveWarningLogged) {
            resolveWarningLogged = true;
            Log.warning("Could not resolve an executable path for pid " + pid
                + "; unknown-client reports will fall back to the process name.");
        }
        return null;
    }

    @Nullable
    private static String resolveBundleId(String path) {
        // Bundle identifiers are looked up only on macOS and only for paths containing the bundle
        // marker.
        if (!SystemUtils.IS_OS_MAC || path == null) {
            return null;
        }
        int idx = path.indexOf(BUNDLE_EXECUTABLE_MARKER);
        if (idx < 0) {
            return null;
        }
        // E.g. '/Applications/Foo.app/Contents/MacOS/Foo' gives bundlePath '/Applications/Foo.app'
        // and infoPath '/Applications/Foo.app/Contents/Info', passed to defaults without a .plist
        // extension.
        String bundlePath = path.substring(0, idx) + APP_SUFFIX;
        String infoPath = new File(new File(bundlePath, "Contents"), "Info").getAbsolutePath();
        String output = runCommand(new String[]{"defaults", "read", infoPath, "CFBundleIdentifier"});
        if (output == null || output.isBlank()) {
            if (!bundleWarningLogged) {
                bundleWarningLogged = true;
                Log.info("No CFBundleIdentifier readable for " + abbreviateHome(bundlePath)
                    + "; unknown-client reports will use the executable path instead.");
            }
            return null;
        }
        String trimmed = output.trim();
        // Output containing a space is rejected as not a single identifier token; an empty trimmed
        // string also gives null.
        return trimmed.isEmpty() || trimmed.contains(" ") ? null : trimmed;
    }

    @Nullable
    private static String runCommand(String[] command) {
        try {
            Process process = new ProcessBuilder(command)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
            StringBuilder sb = new StringBuilder();
            // Stdout is drained fully before waitFor, so the child does not stall on a full output
            // pipe; the timeout then covers only the time after output ends.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
            // On timeout the child is killed and null returned, the same answer as a non-zero
            // exit.
            if (!process.waitFor(PS_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                return null;
            }
            if (process.exitValue() != 0) {
                return null;
            }
            return sb.toString().trim();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean hasText(String value) {
        return value != null && !value.isBlank();
    }

    @Override
    public String toString() {
        // Prints the display path, with home shortened to ~, rather than the raw path.
        return "ProcessIdentity{path='" + getDisplayPath() + "', bundleId='" + bundleId + "'}";
    }
}
